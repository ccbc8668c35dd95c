// Stand-in for the host IDE's API: creates the objects of the mcore EMF package.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.McoreFactory;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the implementation object of each concrete mcore class.
 */
public class McoreFactoryImpl
    extends EFactoryImpl
    implements McoreFactory
{
    @Override
    @SuppressWarnings("nls")
    public EObject create(EClass eClass)
    {
        if (eClass.getEPackage() != getEPackage())
        {
            return super.create(eClass);
        }
        switch (eClass.getName())
        {
        case "Type":
            return new TypeImpl();
        case "TypeSet":
            return new TypeSetImpl();
        case "ContextDef":
            return new ContextDefImpl();
        case "Ctor":
            return new CtorImpl();
        case "Method":
            return new MethodImpl();
        case "Event":
            return new EventImpl();
        case "ParamSet":
            return new ParamSetImpl();
        case "Parameter":
            return new ParameterImpl();
        case "Property":
            return new PropertyImpl();
        case "TypeContainer":
            return new TypeContainerImpl();
        case "StringValue":
            return new StringValueImpl();
        case "LocalStringMapEntry":
            return new LocalStringMapEntryImpl();
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }
}
