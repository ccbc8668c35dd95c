// Stand-in for the host IDE's API: implementation of the mcore Property.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.mcore.TypeContainer;
import com._1c.g5.v8.dt.mcore.TypeItem;

import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * A platform property; its value types are held by its type container.
 */
public class PropertyImpl
    extends DuallyNamedElementImpl
    implements Property
{
    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.PROPERTY;
    }

    @Override
    public TypeContainer getTypeContainer()
    {
        return (TypeContainer)eGet(McorePackage.Literals.PROPERTY__TYPE_CONTAINER, true);
    }

    @Override
    public EList<TypeItem> getTypes()
    {
        TypeContainer typeContainer = getTypeContainer();
        return typeContainer == null ? ECollections.emptyEList() : typeContainer.getTypes();
    }
}
