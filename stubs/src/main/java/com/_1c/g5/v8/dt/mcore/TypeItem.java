// Stand-in for the host IDE's API: mcore type or type set.
package com._1c.g5.v8.dt.mcore;

/**
 * mcore type or type set.
 */
public interface TypeItem
    extends DuallyNamedElement
{
}
