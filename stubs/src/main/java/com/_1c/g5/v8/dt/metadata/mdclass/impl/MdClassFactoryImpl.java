// Stand-in for the host IDE's API: creates metadata objects and converts the package's data types.
package com._1c.g5.v8.dt.metadata.mdclass.impl;

import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassFactory;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import java.util.UUID;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the implementation object of each concrete metadata class; reads and writes uuids and
 * script variants as text.
 */
public class MdClassFactoryImpl
    extends EFactoryImpl
    implements MdClassFactory
{
    @Override
    @SuppressWarnings("nls")
    public EObject create(EClass eClass)
    {
        if (eClass.getEPackage() != getEPackage())
        {
            return super.create(eClass);
        }
        switch (eClass.getName())
        {
        case "MdObject":
            return new MdObjectImpl();
        case "Configuration":
            return new ConfigurationImpl();
        case "Language":
            return new LanguageImpl();
        case "Catalog":
            return new CatalogImpl();
        case "Subsystem":
            return new SubsystemImpl();
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public Language createLanguage()
    {
        return new LanguageImpl();
    }

    @Override
    public Object createFromString(EDataType eDataType, String value)
    {
        if (eDataType.getInstanceClass() == UUID.class)
        {
            return value == null || value.isBlank() ? null : UUID.fromString(value.trim());
        }
        if (eDataType.getInstanceClass() == ScriptVariant.class)
        {
            // ScriptVariant.get also matches the constant name, so "ENGLISH" is read like
            // "English", while a generated EMF factory accepts only the literal.
            ScriptVariant variant = ScriptVariant.get(value);
            if (variant == null)
            {
                throw new IllegalArgumentException("Unknown script variant: " + value); //$NON-NLS-1$
            }
            return variant;
        }
        return super.createFromString(eDataType, value);
    }

    @Override
    public String convertToString(EDataType eDataType, Object value)
    {
        if (value instanceof ScriptVariant)
        {
            return ((ScriptVariant)value).getLiteral();
        }
        return super.convertToString(eDataType, value);
    }
}
