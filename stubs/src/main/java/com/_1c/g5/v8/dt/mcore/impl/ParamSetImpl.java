// Stand-in for the host IDE's API: implementation of the mcore ParamSet.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.ParamSet;
import com._1c.g5.v8.dt.mcore.Parameter;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * One parameter list of a method or event.
 */
public class ParamSetImpl
    extends MinimalEObjectImpl.Container
    implements ParamSet
{
    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.PARAM_SET;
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
        return (EList<Parameter>)eGet(McorePackage.Literals.PARAM_SET__PARAMS, true);
    }
}
