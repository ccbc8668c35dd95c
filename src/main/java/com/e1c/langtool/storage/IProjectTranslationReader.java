package com.e1c.langtool.storage;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;

/**
 * Reads a project's translations along its read order.
 */
public interface IProjectTranslationReader
{

    /**
     * @param key the key of the source value
     * @param language the language of the translation
     * @param types the storage types to read; none to read every type
     * @return the first non-empty translation found in the project's storages in read order, those
     *         whose feature filter accepts the key's feature; an empty string when there is none
     */
    String getStoredTranslation(ContextTranslationKey key, TranslateLanguage language,
        ITranslationStorageProvider.Storage.Type... types);
}
