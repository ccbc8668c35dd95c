/*
 * Holds the root object of a translated-project manifest. The class defines no Java fields, and
 * every getter reads its value reflectively through eGet. Each call passes the matching attribute
 * from TranslatedProjectPackage.Literals, so all values live in EMF's dynamic settings storage.
 */
package com.e1c.langtool.v8.dt.settings.model.impl;

import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.v8.dt.settings.model.TranslatedProjectPackage;
import com.e1c.langtool.v8.dt.settings.model.V8TranslatedProject;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * {@link V8TranslatedProject} whose features are kept by EMF's reflective storage.
 */
public class V8TranslatedProjectImpl
    extends MinimalEObjectImpl.Container
    implements V8TranslatedProject
{
    /**
     * Creates the object; use {@link com.e1c.langtool.v8.dt.settings.model.TranslatedProjectFactory}.
     */
    protected V8TranslatedProjectImpl()
    {
        super();
    }

    @Override
    protected EClass eStaticClass()
    {
        return TranslatedProjectPackage.Literals.V8_TRANSLATED_PROJECT;
    }

    @Override
    protected int eStaticFeatureCount()
    {
        // Zero static features means EMF treats every attribute of V8_TRANSLATED_PROJECT as
        // dynamic and keeps its value in the reflective settings.
        return 0;
    }

    @Override
    public String getName()
    {
        return (String)eGet(TranslatedProjectPackage.Literals.V8_TRANSLATED_PROJECT__NAME, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<String> getInterfaceLanguageNames()
    {
        // The returned list is the live value of the many-valued attribute, so adding names to it
        // changes this object.
        return (EList<String>)eGet(TranslatedProjectPackage.Literals.V8_TRANSLATED_PROJECT__INTERFACE_LANGUAGE_NAMES,
            true);
    }

    @Override
    public String getDefaultLanguageName()
    {
        return (String)eGet(TranslatedProjectPackage.Literals.V8_TRANSLATED_PROJECT__DEFAULT_LANGUAGE_NAME, true);
    }

    @Override
    public ScriptVariant getScriptVariant()
    {
        return (ScriptVariant)eGet(TranslatedProjectPackage.Literals.V8_TRANSLATED_PROJECT__SCRIPT_VARIANT, true);
    }

    @Override
    public boolean isSetScriptVariant()
    {
        // The attribute is unsettable, so this separates an explicitly set variant from an unset
        // one, which getScriptVariant alone cannot show.
        return eIsSet(TranslatedProjectPackage.Literals.V8_TRANSLATED_PROJECT__SCRIPT_VARIANT);
    }
}
