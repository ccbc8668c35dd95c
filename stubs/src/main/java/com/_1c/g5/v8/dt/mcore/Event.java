// Stand-in for the host IDE's API: mcore event of a type.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.common.util.EList;

/**
 * mcore event of a type.
 */
public interface Event
    extends DuallyNamedElement
{
    EList<ParamSet> getParamSet();
}
