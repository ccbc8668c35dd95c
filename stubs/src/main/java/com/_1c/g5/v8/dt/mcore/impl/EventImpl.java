// Stand-in for the host IDE's API: implementation of the mcore Event.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.Event;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.ParamSet;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * An event of a type with its parameter lists.
 */
public class EventImpl
    extends DuallyNamedElementImpl
    implements Event
{
    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.EVENT;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<ParamSet> getParamSet()
    {
        return (EList<ParamSet>)eGet(McorePackage.Literals.EVENT__PARAM_SET, true);
    }
}
