// Stand-in for the host IDE's API: mcore parameter list of one signature of a method or event.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * mcore parameter list of one signature of a method or event.
 */
public interface ParamSet
    extends EObject
{
    EList<Parameter> getParams();
}
