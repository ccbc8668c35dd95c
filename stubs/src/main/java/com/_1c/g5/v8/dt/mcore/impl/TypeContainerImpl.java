// Stand-in for the host IDE's API: implementation of the mcore TypeContainer.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.TypeContainer;
import com._1c.g5.v8.dt.mcore.TypeItem;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * The value types of a property.
 */
public class TypeContainerImpl
    extends MinimalEObjectImpl.Container
    implements TypeContainer
{
    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.TYPE_CONTAINER;
    }

    @Override
    protected int eStaticFeatureCount()
    {
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<TypeItem> getTypes()
    {
        return (EList<TypeItem>)eGet(McorePackage.Literals.TYPE_CONTAINER__TYPES, true);
    }
}
