package com.e1c.langtool.v8.dt.lang.model;

import com.e1c.langtool.v8.dt.lang.model.impl.TranslateLanguagePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The model of the language manifests ({@code .tlx}).
 */
public interface TranslateLanguagePackage
    extends EPackage
{
    /** The package name. */
    String eNAME = "lang"; //$NON-NLS-1$

    /** The namespace URI. */
    String eNS_URI = "http://www.e1c.com/langtool/v8/dt/lang"; //$NON-NLS-1$

    /** The namespace prefix. */
    String eNS_PREFIX = "lang"; //$NON-NLS-1$

    /** The package, created and registered on first use. */
    TranslateLanguagePackage eINSTANCE = TranslateLanguagePackageImpl.init();

    /**
     * The classes and features of the package.
     */
    interface Literals
    {
        /** The class {@link V8TranslateLanguage}. */
        EClass V8_TRANSLATE_LANGUAGE = (EClass)eINSTANCE.getEClassifier("V8TranslateLanguage"); //$NON-NLS-1$

        /** {@link V8TranslateLanguage#getOption()}. */
        EAttribute V8_TRANSLATE_LANGUAGE__OPTION =
            (EAttribute)V8_TRANSLATE_LANGUAGE.getEStructuralFeature("option"); //$NON-NLS-1$
    }
}
