// Stand-in for the host IDE's API: mcore parameter of a constructor, method or event.
package com._1c.g5.v8.dt.mcore;

/**
 * mcore parameter of a constructor, method or event.
 */
public interface Parameter
    extends DuallyNamedElement
{
}
