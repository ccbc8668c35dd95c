// Stand-in for the host IDE's API: implementation of the mcore Method.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Method;
import com._1c.g5.v8.dt.mcore.ParamSet;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * A platform method with its parameter lists.
 */
public class MethodImpl
    extends DuallyNamedElementImpl
    implements Method
{
    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.METHOD;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<ParamSet> getParamSet()
    {
        return (EList<ParamSet>)eGet(McorePackage.Literals.METHOD__PARAM_SET, true);
    }
}
