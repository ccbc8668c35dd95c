// Stand-in for the host IDE's API: builds the metadata EMF package in code.
package com._1c.g5.v8.dt.metadata.mdclass.impl;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import java.util.UUID;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The metadata package built with {@link EcoreFactory}. Every metadata object ({@code MdObject},
 * an mcore {@code NamedElement}) has {@code name}, {@code uuid} (its XMI id) and {@code synonym}
 * (entries {@code <synonym key="en" value="Products"/>}). {@code Configuration} has
 * {@code scriptVariant} ({@code English} or {@code Russian}), the contained {@code languages}
 * ({@code languageCode}) and {@code defaultLanguage}, a reference to one of them;
 * {@code Subsystem} has {@code content} (references to metadata objects of other files) and the
 * contained child {@code subsystems}.
 * <p>
 * A V8 project keeps one top object per {@code .mdo} file (XMI, UTF-8):
 * {@code src/Configuration/Configuration.mdo}, {@code src/Catalogs/<Name>/<Name>.mdo},
 * {@code src/Subsystems/<Name>/<Name>.mdo}. A reference to the top object of another file is
 * written with the relative path of that file and either {@code /} (its root) or its uuid, e.g.
 * {@code <content href="../../Catalogs/Products/Products.mdo#/"/>}; {@code MdObject} is concrete
 * so that such a reference written without {@code xsi:type} loads as a proxy.
 */
public class MdClassPackageImpl
    extends EPackageImpl
    implements MdClassPackage
{
    /**
     * Builds the package once and registers it in {@link EPackage.Registry#INSTANCE}.
     *
     * @return the package, never {@code null}
     */
    public static MdClassPackage init()
    {
        Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
        if (registered instanceof MdClassPackage)
        {
            return (MdClassPackage)registered;
        }
        MdClassPackageImpl thePackage = new MdClassPackageImpl();
        thePackage.build();
        EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
        return thePackage;
    }

    private MdClassPackageImpl()
    {
        super();
        setName(eNAME);
        setNsURI(eNS_URI);
        setNsPrefix(eNS_PREFIX);
        setEFactoryInstance(new MdClassFactoryImpl());
    }

    @SuppressWarnings("nls")
    private void build()
    {
        EDataType uuid = EcoreFactory.eINSTANCE.createEDataType();
        uuid.setName("Uuid");
        uuid.setInstanceClass(UUID.class);
        getEClassifiers().add(uuid);

        EEnum scriptVariant = EcoreFactory.eINSTANCE.createEEnum();
        scriptVariant.setName("ScriptVariant");
        scriptVariant.setInstanceClass(ScriptVariant.class);
        for (ScriptVariant variant : ScriptVariant.values())
        {
            EEnumLiteral literal = EcoreFactory.eINSTANCE.createEEnumLiteral();
            literal.setName(variant.getName());
            literal.setLiteral(variant.getLiteral());
            literal.setValue(variant.getValue());
            literal.setInstance(variant);
            scriptVariant.getELiterals().add(literal);
        }
        getEClassifiers().add(scriptVariant);

        McorePackage mcore = McorePackage.eINSTANCE;

        EClass mdObject = newClass("MdObject", false, (EClass)mcore.getEClassifier("NamedElement"));
        EAttribute uuidAttribute = attribute(mdObject, "uuid", uuid);
        uuidAttribute.setID(true);
        reference(mdObject, "synonym", (EClass)mcore.getEClassifier("LocalStringMapEntry"), true, true);

        EClass language = newClass("Language", false, mdObject);
        attribute(language, "languageCode", EcorePackage.Literals.ESTRING);

        EClass configuration = newClass("Configuration", false, mdObject);
        attribute(configuration, "scriptVariant", scriptVariant);
        reference(configuration, "defaultLanguage", language, false, false);
        reference(configuration, "languages", language, true, true);

        newClass("Catalog", false, mdObject);

        EClass subsystem = newClass("Subsystem", false, mdObject);
        reference(subsystem, "content", mdObject, true, false);
        reference(subsystem, "subsystems", subsystem, true, true);
    }

    private EClass newClass(String name, boolean isAbstract, EClass superType)
    {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        eClass.setAbstract(isAbstract);
        eClass.getESuperTypes().add(superType);
        getEClassifiers().add(eClass);
        return eClass;
    }

    private static EAttribute attribute(EClass owner, String name, EClassifier type)
    {
        EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
        attribute.setName(name);
        attribute.setEType(type);
        owner.getEStructuralFeatures().add(attribute);
        return attribute;
    }

    private static EReference reference(EClass owner, String name, EClass type, boolean many,
        boolean containment)
    {
        EReference reference = EcoreFactory.eINSTANCE.createEReference();
        reference.setName(name);
        reference.setEType(type);
        reference.setUpperBound(many ? -1 : 1);
        reference.setContainment(containment);
        owner.getEStructuralFeatures().add(reference);
        return reference;
    }
}
