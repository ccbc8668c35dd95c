package com.e1c.langtool.storage;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;

/**
 * Told when a translation of a storage is set or removed.
 */
public interface IStorageValueChangedListener
{

    /**
     * @param storage the storage that changed
     * @param key the key whose translation changed
     * @param language the language of the translation
     */
    void valueChanged(ITranslationStorageProvider.Storage storage, TranslationKey key, TranslateLanguage language);
}
