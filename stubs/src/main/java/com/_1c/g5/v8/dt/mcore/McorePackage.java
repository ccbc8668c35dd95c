// Stand-in for the host IDE's API: the mcore EMF package (platform types, methods, properties, names).
package com._1c.g5.v8.dt.mcore;

import com._1c.g5.v8.dt.mcore.impl.McorePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The mcore EMF package, built in code by {@link McorePackageImpl}.
 */
public interface McorePackage
    extends EPackage
{
    String eNAME = "mcore"; //$NON-NLS-1$

    String eNS_URI = "urn:stand-in:v8:dt:mcore"; //$NON-NLS-1$

    String eNS_PREFIX = "mcore"; //$NON-NLS-1$

    McorePackage eINSTANCE = McorePackageImpl.init();

    /**
     * The classes and features of the package.
     */
    @SuppressWarnings("nls")
    interface Literals
    {
        EClass NAMED_ELEMENT = (EClass)eINSTANCE.getEClassifier("NamedElement");

        EAttribute NAMED_ELEMENT__NAME = (EAttribute)NAMED_ELEMENT.getEStructuralFeature("name");

        EClass DUALLY_NAMED_ELEMENT = (EClass)eINSTANCE.getEClassifier("DuallyNamedElement");

        EAttribute DUALLY_NAMED_ELEMENT__NAME_RU =
            (EAttribute)DUALLY_NAMED_ELEMENT.getEStructuralFeature("nameRu");

        EClass TYPE_ITEM = (EClass)eINSTANCE.getEClassifier("TypeItem");

        EClass TYPE = (EClass)eINSTANCE.getEClassifier("Type");

        EReference TYPE__CTORS = (EReference)TYPE.getEStructuralFeature("ctors");

        EReference TYPE__CONTEXT_DEF = (EReference)TYPE.getEStructuralFeature("contextDef");

        EClass TYPE_SET = (EClass)eINSTANCE.getEClassifier("TypeSet");

        EReference TYPE_SET__TYPES = (EReference)TYPE_SET.getEStructuralFeature("types");

        EClass CONTEXT_DEF = (EClass)eINSTANCE.getEClassifier("ContextDef");

        EReference CONTEXT_DEF__PROPERTIES = (EReference)CONTEXT_DEF.getEStructuralFeature("properties");

        EReference CONTEXT_DEF__METHODS = (EReference)CONTEXT_DEF.getEStructuralFeature("methods");

        EReference CONTEXT_DEF__EVENTS = (EReference)CONTEXT_DEF.getEStructuralFeature("events");

        EClass CTOR = (EClass)eINSTANCE.getEClassifier("Ctor");

        EReference CTOR__PARAMS = (EReference)CTOR.getEStructuralFeature("params");

        EClass METHOD = (EClass)eINSTANCE.getEClassifier("Method");

        EReference METHOD__PARAM_SET = (EReference)METHOD.getEStructuralFeature("paramSet");

        EClass EVENT = (EClass)eINSTANCE.getEClassifier("Event");

        EReference EVENT__PARAM_SET = (EReference)EVENT.getEStructuralFeature("paramSet");

        EClass PARAM_SET = (EClass)eINSTANCE.getEClassifier("ParamSet");

        EReference PARAM_SET__PARAMS = (EReference)PARAM_SET.getEStructuralFeature("params");

        EClass PARAMETER = (EClass)eINSTANCE.getEClassifier("Parameter");

        EClass PROPERTY = (EClass)eINSTANCE.getEClassifier("Property");

        EReference PROPERTY__TYPE_CONTAINER = (EReference)PROPERTY.getEStructuralFeature("typeContainer");

        EClass TYPE_CONTAINER = (EClass)eINSTANCE.getEClassifier("TypeContainer");

        EReference TYPE_CONTAINER__TYPES = (EReference)TYPE_CONTAINER.getEStructuralFeature("types");

        EClass STRING_VALUE = (EClass)eINSTANCE.getEClassifier("StringValue");

        EAttribute STRING_VALUE__VALUE = (EAttribute)STRING_VALUE.getEStructuralFeature("value");

        EClass LOCAL_STRING_MAP_ENTRY = (EClass)eINSTANCE.getEClassifier("LocalStringMapEntry");

        EAttribute LOCAL_STRING_MAP_ENTRY__KEY =
            (EAttribute)LOCAL_STRING_MAP_ENTRY.getEStructuralFeature("key");

        EAttribute LOCAL_STRING_MAP_ENTRY__VALUE =
            (EAttribute)LOCAL_STRING_MAP_ENTRY.getEStructuralFeature("value");
    }
}
