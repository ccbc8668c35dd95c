// Stand-in for the host IDE's API: mcore named set of platform types.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.common.util.EList;

/**
 * mcore named set of platform types.
 */
public interface TypeSet
    extends TypeItem
{
    EList<Type> getTypes();
}
