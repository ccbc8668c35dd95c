package com.e1c.langtool.v8.dt.settings.model;

import com.e1c.langtool.v8.dt.settings.model.impl.TranslatedProjectPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The model of the translated-project manifests ({@code .tpx}).
 */
public interface TranslatedProjectPackage
    extends EPackage
{
    /** The package name. */
    String eNAME = "settings"; //$NON-NLS-1$

    /** The namespace URI. */
    String eNS_URI = "http://www.e1c.com/langtool/v8/dt/settings"; //$NON-NLS-1$

    /** The namespace prefix. */
    String eNS_PREFIX = "settings"; //$NON-NLS-1$

    /** The package, created and registered on first use. */
    TranslatedProjectPackage eINSTANCE = TranslatedProjectPackageImpl.init();

    /**
     * The classes and features of the package.
     */
    interface Literals
    {
        /** The class {@link V8TranslatedProject}. */
        EClass V8_TRANSLATED_PROJECT = (EClass)eINSTANCE.getEClassifier("V8TranslatedProject"); //$NON-NLS-1$

        /** {@link V8TranslatedProject#getName()}. */
        EAttribute V8_TRANSLATED_PROJECT__NAME =
            (EAttribute)V8_TRANSLATED_PROJECT.getEStructuralFeature("name"); //$NON-NLS-1$

        /** {@link V8TranslatedProject#getInterfaceLanguageNames()}. */
        EAttribute V8_TRANSLATED_PROJECT__INTERFACE_LANGUAGE_NAMES =
            (EAttribute)V8_TRANSLATED_PROJECT.getEStructuralFeature("interfaceLanguageNames"); //$NON-NLS-1$

        /** {@link V8TranslatedProject#getDefaultLanguageName()}. */
        EAttribute V8_TRANSLATED_PROJECT__DEFAULT_LANGUAGE_NAME =
            (EAttribute)V8_TRANSLATED_PROJECT.getEStructuralFeature("defaultLanguageName"); //$NON-NLS-1$

        /** {@link V8TranslatedProject#getScriptVariant()}. */
        EAttribute V8_TRANSLATED_PROJECT__SCRIPT_VARIANT =
            (EAttribute)V8_TRANSLATED_PROJECT.getEStructuralFeature("scriptVariant"); //$NON-NLS-1$
    }
}
