// Stand-in for the host IDE's API: implementation of the mcore TypeItem.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.TypeItem;

import org.eclipse.emf.ecore.EClass;

/**
 * A type or a type set.
 */
public abstract class TypeItemImpl
    extends DuallyNamedElementImpl
    implements TypeItem
{
    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.TYPE_ITEM;
    }
}
