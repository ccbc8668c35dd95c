package com.e1c.langtool.v8.dt.lang.model.util;

import com._1c.g5.v8.dt.metadata.mdclass.Language;

/**
 * Helpers for languages.
 */
public final class LanguageUtil
{
    /**
     * Copies what a configuration language holds (name, language code, uuid and synonym) from
     * one language to another, e.g. from a configuration language to a translation language or
     * back.
     *
     * @param from the language to copy from
     * @param to the language to copy to
     */
    public static void copyLanguageContent(Language from, Language to)
    {
        to.setName(from.getName());
        to.setLanguageCode(from.getLanguageCode());
        to.setUuid(from.getUuid());
        // Clearing first leaves the target with exactly the source's synonyms. No entry from
        // before survives.
        to.getSynonym().clear();
        to.getSynonym().putAll(from.getSynonym());
    }

    private LanguageUtil()
    {
        throw new IllegalStateException("Utility class"); //$NON-NLS-1$
    }
}
