// Stand-in for the host IDE's API: the metadata EMF package (configuration, languages, catalogs, subsystems).
package com._1c.g5.v8.dt.metadata.mdclass;

import com._1c.g5.v8.dt.metadata.mdclass.impl.MdClassPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The metadata package, built in code by {@link MdClassPackageImpl}.
 */
public interface MdClassPackage
    extends EPackage
{
    String eNAME = "mdclass"; //$NON-NLS-1$

    /**
     * This namespace differs from the one the real metadata package declares, which is the
     * namespace that .mdo files written by the IDE carry.
     */
    String eNS_URI = "urn:stand-in:v8:dt:metadata:mdclass"; //$NON-NLS-1$

    String eNS_PREFIX = "mdclass"; //$NON-NLS-1$

    MdClassPackage eINSTANCE = MdClassPackageImpl.init();

    /**
     * The classes, features and enumeration of the package.
     */
    @SuppressWarnings("nls")
    interface Literals
    {
        /**
         * Each constant is looked up by name in the package built by MdClassPackageImpl, so an
         * unknown name gives null here, where generated EMF literals come from typed getters.
         */
        EEnum SCRIPT_VARIANT = (EEnum)eINSTANCE.getEClassifier("ScriptVariant");

        EClass MD_OBJECT = (EClass)eINSTANCE.getEClassifier("MdObject");

        EAttribute MD_OBJECT__UUID = (EAttribute)MD_OBJECT.getEStructuralFeature("uuid");

        EReference MD_OBJECT__SYNONYM = (EReference)MD_OBJECT.getEStructuralFeature("synonym");

        EClass CONFIGURATION = (EClass)eINSTANCE.getEClassifier("Configuration");

        EAttribute CONFIGURATION__SCRIPT_VARIANT =
            (EAttribute)CONFIGURATION.getEStructuralFeature("scriptVariant");

        EReference CONFIGURATION__DEFAULT_LANGUAGE =
            (EReference)CONFIGURATION.getEStructuralFeature("defaultLanguage");

        EReference CONFIGURATION__LANGUAGES = (EReference)CONFIGURATION.getEStructuralFeature("languages");

        EClass LANGUAGE = (EClass)eINSTANCE.getEClassifier("Language");

        EAttribute LANGUAGE__LANGUAGE_CODE = (EAttribute)LANGUAGE.getEStructuralFeature("languageCode");

        EClass CATALOG = (EClass)eINSTANCE.getEClassifier("Catalog");

        EClass SUBSYSTEM = (EClass)eINSTANCE.getEClassifier("Subsystem");

        EReference SUBSYSTEM__CONTENT = (EReference)SUBSYSTEM.getEStructuralFeature("content");

        EReference SUBSYSTEM__SUBSYSTEMS = (EReference)SUBSYSTEM.getEStructuralFeature("subsystems");
    }
}
