// Stand-in for the host IDE's API: mcore context definition of a type: its properties, methods and events.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * mcore context definition of a type: its properties, methods and events.
 */
public interface ContextDef
    extends EObject
{
    EList<Property> allProperties();

    EList<Method> allMethods();
}
