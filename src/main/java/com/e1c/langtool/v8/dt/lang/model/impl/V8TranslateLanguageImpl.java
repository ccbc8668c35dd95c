package com.e1c.langtool.v8.dt.lang.model.impl;

import com._1c.g5.v8.dt.metadata.mdclass.impl.LanguageImpl;
import com.e1c.langtool.platform.TranslationOption;
import com.e1c.langtool.v8.dt.lang.model.TranslateLanguagePackage;
import com.e1c.langtool.v8.dt.lang.model.V8TranslateLanguage;

import org.eclipse.emf.ecore.EClass;

/**
 * {@link V8TranslateLanguage} whose features are kept by EMF's reflective storage.
 */
public class V8TranslateLanguageImpl
    extends LanguageImpl
    implements V8TranslateLanguage
{
    /**
     * Creates the object; use {@link com.e1c.langtool.v8.dt.lang.model.TranslateLanguageFactory}.
     */
    protected V8TranslateLanguageImpl()
    {
        super();
    }

    @Override
    protected EClass eStaticClass()
    {
        // The class is this package's, not the host's. That lets eGet find the option feature and
        // makes the object serialize as this type.
        return TranslateLanguagePackage.Literals.V8_TRANSLATE_LANGUAGE;
    }

    @Override
    public TranslationOption getOption()
    {
        // An option that was never set reads as the default, MODEL_AND_INTERFACE.
        return (TranslationOption)eGet(TranslateLanguagePackage.Literals.V8_TRANSLATE_LANGUAGE__OPTION, true);
    }

    @Override
    public void setOption(TranslationOption value)
    {
        eSet(TranslateLanguagePackage.Literals.V8_TRANSLATE_LANGUAGE__OPTION, value);
    }

    /**
     * @return the synonym of the language in the language itself, or its name when there is none
     */
    @Override
    public String getPresentation()
    {
        // The synonym is looked up under the language's own code. For example, code "en" with
        // synonyms {"en": "English"} gives "English". A missing or empty entry falls back to the
        // name.
        String synonym = getSynonym().get(getLanguageCode());
        return synonym == null || synonym.isEmpty() ? getName() : synonym;
    }
}
