// Stand-in for the host IDE's API: implementation of the mcore Parameter.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Parameter;

import org.eclipse.emf.ecore.EClass;

/**
 * A parameter of a constructor, method or event.
 */
public class ParameterImpl
    extends DuallyNamedElementImpl
    implements Parameter
{
    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.PARAMETER;
    }
}
