package com.e1c.langtool.v8.dt.lang.model.impl;

import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com.e1c.langtool.platform.TranslationOption;
import com.e1c.langtool.v8.dt.lang.model.TranslateLanguagePackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds {@link TranslateLanguagePackage}: the class {@code V8TranslateLanguage}, a subclass of
 * the host's {@code Language} (name, uuid, language code, synonym), with the attribute
 * {@code option} of the data type {@code TranslationOption} (default {@code MODEL_AND_INTERFACE}).
 */
public class TranslateLanguagePackageImpl
    extends EPackageImpl
    implements TranslateLanguagePackage
{
    private TranslateLanguagePackageImpl()
    {
        // The factory is fixed here, so the cast in the factory's init always holds.
        super(eNS_URI, new TranslateLanguageFactoryImpl());
    }

    /**
     * Creates the package and registers it in the global registry; called once, by
     * {@link TranslateLanguagePackage#eINSTANCE}.
     *
     * @return the package
     */
    public static TranslateLanguagePackage init()
    {
        TranslateLanguagePackageImpl thePackage = new TranslateLanguagePackageImpl();
        thePackage.setName(eNAME);
        thePackage.setNsURI(eNS_URI);
        thePackage.setNsPrefix(eNS_PREFIX);

        EcoreFactory ecore = EcoreFactory.eINSTANCE;
        EDataType optionType = ecore.createEDataType();
        // Nothing else in the package needs this name. The instance class lets EMF hold
        // TranslationOption values in the option attribute.
        optionType.setName("TranslationOption"); //$NON-NLS-1$
        optionType.setInstanceClass(TranslationOption.class);
        thePackage.getEClassifiers().add(optionType);

        EClass language = ecore.createEClass();
        // Literals looks up "V8TranslateLanguage" and "option" by name. If either name is changed
        // here and not there, the literal ends up null.
        language.setName("V8TranslateLanguage"); //$NON-NLS-1$
        // Because it inherits the host's Language, the class gets name, uuid, language code and
        // synonym, and an instance fits wherever a Language is expected.
        language.getESuperTypes().add(MdClassPackage.Literals.LANGUAGE);
        EAttribute option = ecore.createEAttribute();
        option.setName("option"); //$NON-NLS-1$
        option.setEType(optionType);
        // The default is stored as the constant's name, so renaming the enum constant changes this
        // literal along with it.
        option.setDefaultValueLiteral(TranslationOption.MODEL_AND_INTERFACE.name());
        language.getEStructuralFeatures().add(option);
        thePackage.getEClassifiers().add(language);

        // The package is frozen and registered only after every classifier has been added. Anyone
        // who looks up the URI in the registry therefore sees the finished package.
        thePackage.freeze();
        // While the package was built, the registry held a placeholder if a descriptor was there.
        EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
        return thePackage;
    }
}
