// Stand-in for the host IDE's API: implementation of the mcore NamedElement.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.NamedElement;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * A named element; its features are stored reflectively.
 */
public abstract class NamedElementImpl
    extends MinimalEObjectImpl.Container
    implements NamedElement
{
    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.NAMED_ELEMENT;
    }

    @Override
    protected int eStaticFeatureCount()
    {
        return 0;
    }

    @Override
    public String getName()
    {
        return (String)eGet(McorePackage.Literals.NAMED_ELEMENT__NAME, true);
    }

    @Override
    public void setName(String value)
    {
        eSet(McorePackage.Literals.NAMED_ELEMENT__NAME, value);
    }
}
