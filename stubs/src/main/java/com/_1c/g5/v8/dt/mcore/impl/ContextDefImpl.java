// Stand-in for the host IDE's API: implementation of the mcore ContextDef.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.ContextDef;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Method;
import com._1c.g5.v8.dt.mcore.Property;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * The properties, methods and events of a type; the lists are the type's own.
 */
public class ContextDefImpl
    extends MinimalEObjectImpl.Container
    implements ContextDef
{
    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.CONTEXT_DEF;
    }

    @Override
    protected int eStaticFeatureCount()
    {
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<Property> allProperties()
    {
        return (EList<Property>)eGet(McorePackage.Literals.CONTEXT_DEF__PROPERTIES, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<Method> allMethods()
    {
        return (EList<Method>)eGet(McorePackage.Literals.CONTEXT_DEF__METHODS, true);
    }
}
