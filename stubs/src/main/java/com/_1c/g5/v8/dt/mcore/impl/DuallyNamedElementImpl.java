// Stand-in for the host IDE's API: implementation of the mcore DuallyNamedElement.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.DuallyNamedElement;
import com._1c.g5.v8.dt.mcore.McorePackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An element with an English and a Russian name.
 */
public abstract class DuallyNamedElementImpl
    extends NamedElementImpl
    implements DuallyNamedElement
{
    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.DUALLY_NAMED_ELEMENT;
    }

    @Override
    public String getNameRu()
    {
        return (String)eGet(McorePackage.Literals.DUALLY_NAMED_ELEMENT__NAME_RU, true);
    }
}
