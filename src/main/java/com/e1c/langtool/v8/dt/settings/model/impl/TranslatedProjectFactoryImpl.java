/*
 * Creates the objects of the translated-project manifest model. Reading the factory's eINSTANCE
 * first forces the package to be built and registered. init then hands back the factory that the
 * package constructor made. create builds an object only for V8TranslatedProject and throws for
 * any other class.
 */
package com.e1c.langtool.v8.dt.settings.model.impl;

import com.e1c.langtool.v8.dt.settings.model.TranslatedProjectFactory;
import com.e1c.langtool.v8.dt.settings.model.TranslatedProjectPackage;
import com.e1c.langtool.v8.dt.settings.model.V8TranslatedProject;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The factory of {@link TranslatedProjectPackage}.
 */
public class TranslatedProjectFactoryImpl
    extends EFactoryImpl
    implements TranslatedProjectFactory
{
    /**
     * @return the factory of the package
     */
    public static TranslatedProjectFactory init()
    {
        // Returns the factory the package holds, so no second factory exists beside it.
        return (TranslatedProjectFactory)TranslatedProjectPackage.eINSTANCE.getEFactoryInstance();
    }

    @Override
    public EObject create(EClass eClass)
    {
        // The identity check means only the class from this package's Literals is accepted.
        if (eClass == TranslatedProjectPackage.Literals.V8_TRANSLATED_PROJECT)
        {
            return createV8TranslatedProject();
        }
        throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public V8TranslatedProject createV8TranslatedProject()
    {
        return new V8TranslatedProjectImpl();
    }
}
