package com.e1c.langtool.external;

import com.e1c.langtool.query.IContextTranslationQuery;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A source of translation suggestions, contributed to
 * {@code com.e1c.langtool.v8.dt.externalTranslationProviders} under an id. Languages are named by
 * their language codes.
 */
public interface IExternalTranslationProvider
{

    /**
     * @param text the text to translate
     * @param sourceLocale the language code of the text
     * @param targetLocale the language code to translate into
     * @return the suggested translations, best first; empty if there is none
     */
    List<String> translate(String text, String sourceLocale, String targetLocale);

    /**
     * @param texts the texts to translate
     * @param sourceLocale the language code of the texts
     * @param targetLocale the language code to translate into
     * @return the suggested translations of each text
     */
    Map<String, List<String>> translate(List<String> texts, String sourceLocale, String targetLocale);

    /**
     * @param query a collected value to translate, with its context
     * @return the suggested translations, best first; empty if there is none
     */
    List<String> translate(IContextTranslationQuery query);

    /**
     * @return the codes of the languages the provider knows
     */
    Set<String> getLanguageCodes();

    /**
     * @param sourceLocale a language code
     * @return the languages the provider translates that language into: code to presentation
     */
    Map<String, String> getLanguages(String sourceLocale);
}
