// Stand-in for the host IDE's API: mcore holder of the value types of a property.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * mcore holder of the value types of a property.
 */
public interface TypeContainer
    extends EObject
{
    EList<TypeItem> getTypes();
}
