// Stand-in for the host IDE's API: implementation of the mcore StringValue.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.StringValue;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * A string value.
 */
public class StringValueImpl
    extends MinimalEObjectImpl.Container
    implements StringValue
{
    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.STRING_VALUE;
    }

    @Override
    protected int eStaticFeatureCount()
    {
        return 0;
    }
}
