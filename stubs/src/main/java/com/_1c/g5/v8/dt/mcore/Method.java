// Stand-in for the host IDE's API: mcore platform method.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.common.util.EList;

/**
 * mcore platform method.
 */
public interface Method
    extends DuallyNamedElement
{
    EList<ParamSet> getParamSet();
}
