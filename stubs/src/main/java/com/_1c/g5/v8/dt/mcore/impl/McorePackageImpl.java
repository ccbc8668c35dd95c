// Stand-in for the host IDE's API: builds the mcore EMF package in code.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.McorePackage;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The mcore package built with {@link EcoreFactory}: names, platform types with their context
 * definitions (properties, methods, events), constructors, parameters, string values and the
 * String-to-String map entry of local strings. Its objects are read from XMI files whose root
 * elements are written {@code <mcore:Type ...>} with
 * {@code xmlns:mcore="urn:stand-in:v8:dt:mcore"}.
 */
public class McorePackageImpl
    extends EPackageImpl
    implements McorePackage
{
    /**
     * Builds the package once and registers it in {@link EPackage.Registry#INSTANCE}.
     *
     * @return the package, never {@code null}
     */
    public static McorePackage init()
    {
        Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
        if (registered instanceof McorePackage)
        {
            return (McorePackage)registered;
        }
        McorePackageImpl thePackage = new McorePackageImpl();
        // Unlike a generated EMF package, which calls freeze() once its contents are initialized,
        // this package is registered without being frozen.
        thePackage.build();
        EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
        return thePackage;
    }

    private McorePackageImpl()
    {
        super();
        setName(eNAME);
        setNsURI(eNS_URI);
        setNsPrefix(eNS_PREFIX);
        setEFactoryInstance(new McoreFactoryImpl());
    }

    /**
     * Only the classes and features defined below exist here, while the real mcore package defines
     * many more, such as value classes beside StringValue. A model that uses any of those other
     * classes or features has nothing to map to in this package.
     */
    @SuppressWarnings("nls")
    private void build()
    {
        EClassifier string = EcorePackage.Literals.ESTRING;

        EClass namedElement = newClass("NamedElement", true);
        attribute(namedElement, "name", string);

        EClass duallyNamedElement = newClass("DuallyNamedElement", true, namedElement);
        attribute(duallyNamedElement, "nameRu", string);

        EClass typeItem = newClass("TypeItem", true, duallyNamedElement);
        EClass type = newClass("Type", false, typeItem);
        EClass typeSet = newClass("TypeSet", false, typeItem);
        EClass contextDef = newClass("ContextDef", false);
        EClass ctor = newClass("Ctor", false);
        EClass method = newClass("Method", false, duallyNamedElement);
        EClass event = newClass("Event", false, duallyNamedElement);
        EClass paramSet = newClass("ParamSet", false);
        EClass parameter = newClass("Parameter", false, duallyNamedElement);
        EClass property = newClass("Property", false, duallyNamedElement);
        EClass typeContainer = newClass("TypeContainer", false);

        reference(type, "ctors", ctor, true, true);
        reference(type, "contextDef", contextDef, false, true);
        reference(typeSet, "types", type, true, false);
        reference(contextDef, "properties", property, true, true);
        reference(contextDef, "methods", method, true, true);
        reference(contextDef, "events", event, true, true);
        reference(ctor, "params", parameter, true, true);
        reference(method, "paramSet", paramSet, true, true);
        reference(event, "paramSet", paramSet, true, true);
        reference(paramSet, "params", parameter, true, true);
        reference(property, "typeContainer", typeContainer, false, true);
        reference(typeContainer, "types", typeItem, true, false);

        EClass stringValue = newClass("StringValue", false);
        attribute(stringValue, "value", string);

        EClass localStringMapEntry = newClass("LocalStringMapEntry", false);
        localStringMapEntry.setInstanceClass(Map.Entry.class);
        attribute(localStringMapEntry, "key", string);
        attribute(localStringMapEntry, "value", string);
    }

    private EClass newClass(String name, boolean isAbstract, EClass... superTypes)
    {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        eClass.setAbstract(isAbstract);
        for (EClass superType : superTypes)
        {
            eClass.getESuperTypes().add(superType);
        }
        getEClassifiers().add(eClass);
        return eClass;
    }

    private static void attribute(EClass owner, String name, EClassifier type)
    {
        EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
        attribute.setName(name);
        attribute.setEType(type);
        owner.getEStructuralFeatures().add(attribute);
    }

    private static void reference(EClass owner, String name, EClass type, boolean many, boolean containment)
    {
        EReference reference = EcoreFactory.eINSTANCE.createEReference();
        reference.setName(name);
        reference.setEType(type);
        reference.setUpperBound(many ? -1 : 1);
        reference.setContainment(containment);
        owner.getEStructuralFeatures().add(reference);
    }
}
