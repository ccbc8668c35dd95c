// Stand-in for the host IDE's API: mcore platform property.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.common.util.EList;

/**
 * mcore platform property.
 */
public interface Property
    extends DuallyNamedElement
{
    /**
     * @return the holder of the value types, {@code null} when the property declares none
     */
    TypeContainer getTypeContainer();

    /**
     * @return the value types of the type container, empty when there is none
     */
    EList<TypeItem> getTypes();
}
