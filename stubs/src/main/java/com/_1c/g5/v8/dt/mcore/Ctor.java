// Stand-in for the host IDE's API: mcore constructor of a type.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * mcore constructor of a type.
 */
public interface Ctor
    extends EObject
{
    EList<Parameter> getParams();
}
