// Stand-in for the host IDE's API: implementation of the mcore Ctor.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.Ctor;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Parameter;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * A constructor of a type.
 */
public class CtorImpl
    extends MinimalEObjectImpl.Container
    implements Ctor
{
    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.CTOR;
    }

    @Override
    protected int eStaticFeatureCount()
    {
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<Parameter> getParams()
    {
        return (EList<Parameter>)eGet(McorePackage.Literals.CTOR__PARAMS, true);
    }
}
