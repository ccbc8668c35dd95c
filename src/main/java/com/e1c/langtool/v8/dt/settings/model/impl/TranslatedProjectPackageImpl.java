package com.e1c.langtool.v8.dt.settings.model.impl;

import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com.e1c.langtool.v8.dt.settings.model.TranslatedProjectPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds {@link TranslatedProjectPackage}: the class {@code V8TranslatedProject} with the
 * attributes {@code name}, {@code interfaceLanguageNames} (many), {@code defaultLanguageName} and
 * {@code scriptVariant} (unsettable, the host's {@code ScriptVariant}).
 */
public class TranslatedProjectPackageImpl
    extends EPackageImpl
    implements TranslatedProjectPackage
{
    private TranslatedProjectPackageImpl()
    {
        // The factory is fixed here, so the cast in the factory's init always holds.
        super(eNS_URI, new TranslatedProjectFactoryImpl());
    }

    /**
     * Creates the package and registers it in the global registry; called once, by
     * {@link TranslatedProjectPackage#eINSTANCE}.
     *
     * @return the package
     */
    public static TranslatedProjectPackage init()
    {
        TranslatedProjectPackageImpl thePackage = new TranslatedProjectPackageImpl();
        thePackage.setName(eNAME);
        thePackage.setNsURI(eNS_URI);
        thePackage.setNsPrefix(eNS_PREFIX);

        EcoreFactory ecore = EcoreFactory.eINSTANCE;
        EClass project = ecore.createEClass();
        // Literals looks up this class and its four attributes by name. A name changed here and
        // not there leaves that literal null.
        project.setName("V8TranslatedProject"); //$NON-NLS-1$
        project.getEStructuralFeatures().add(attribute("name", EcorePackage.Literals.ESTRING, false)); //$NON-NLS-1$
        project.getEStructuralFeatures()
            .add(attribute("interfaceLanguageNames", EcorePackage.Literals.ESTRING, true)); //$NON-NLS-1$
        project.getEStructuralFeatures()
            .add(attribute("defaultLanguageName", EcorePackage.Literals.ESTRING, false)); //$NON-NLS-1$
        // The type belongs to the host's package, so reading or writing a manifest needs that
        // package too.
        EAttribute scriptVariant = attribute("scriptVariant", MdClassPackage.Literals.SCRIPT_VARIANT, false); //$NON-NLS-1$
        // Being unsettable lets isSetScriptVariant tell an absent variant from one that equals the
        // type's default.
        scriptVariant.setUnsettable(true);
        project.getEStructuralFeatures().add(scriptVariant);
        thePackage.getEClassifiers().add(project);

        // The package is frozen and registered only after its class has been added. Anyone who
        // looks up the URI in the registry therefore sees the finished package.
        thePackage.freeze();
        // While the package was built, the registry held a placeholder if a descriptor was there.
        EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
        return thePackage;
    }

    private static EAttribute attribute(String name, EClassifier type, boolean many)
    {
        EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
        attribute.setName(name);
        attribute.setEType(type);
        // An upper bound of -1 is EMF's unbounded, so the attribute holds a list. An upper bound
        // of 1 holds a single value.
        attribute.setUpperBound(many ? -1 : 1);
        return attribute;
    }
}
