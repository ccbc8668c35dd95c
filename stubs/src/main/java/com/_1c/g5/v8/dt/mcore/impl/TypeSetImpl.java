// Stand-in for the host IDE's API: implementation of the mcore TypeSet.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Type;
import com._1c.g5.v8.dt.mcore.TypeSet;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * A named set of platform types.
 */
public class TypeSetImpl
    extends TypeItemImpl
    implements TypeSet
{
    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.TYPE_SET;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<Type> getTypes()
    {
        return (EList<Type>)eGet(McorePackage.Literals.TYPE_SET__TYPES, true);
    }
}
