// Stand-in for the host IDE's API: mcore element with an English name and a Russian name.
package com._1c.g5.v8.dt.mcore;

/**
 * mcore element with an English name and a Russian name.
 */
public interface DuallyNamedElement
    extends NamedElement
{
    String getNameRu();
}
