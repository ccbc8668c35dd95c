/*
 * Creates the objects of the language-manifest model. init returns the factory that the package
 * constructor already made, so the package and this factory stay one pair. create accepts only the
 * class V8TranslateLanguage. Reading TranslateLanguageFactory.eINSTANCE first builds and registers
 * the package through TranslateLanguagePackage.eINSTANCE.
 */
package com.e1c.langtool.v8.dt.lang.model.impl;

import com.e1c.langtool.v8.dt.lang.model.TranslateLanguageFactory;
import com.e1c.langtool.v8.dt.lang.model.TranslateLanguagePackage;
import com.e1c.langtool.v8.dt.lang.model.V8TranslateLanguage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The factory of {@link TranslateLanguagePackage}.
 */
public class TranslateLanguageFactoryImpl
    extends EFactoryImpl
    implements TranslateLanguageFactory
{
    /**
     * @return the factory of the package
     */
    public static TranslateLanguageFactory init()
    {
        // This is the package's own factory, not a new instance, so both eINSTANCE fields refer to
        // the same factory.
        return (TranslateLanguageFactory)TranslateLanguagePackage.eINSTANCE.getEFactoryInstance();
    }

    @Override
    public EObject create(EClass eClass)
    {
        // The check is by identity: only this package's own class matches, and anything else falls
        // through to the exception.
        if (eClass == TranslateLanguagePackage.Literals.V8_TRANSLATE_LANGUAGE)
        {
            return createV8TranslateLanguage();
        }
        throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public V8TranslateLanguage createV8TranslateLanguage()
    {
        return new V8TranslateLanguageImpl();
    }
}
