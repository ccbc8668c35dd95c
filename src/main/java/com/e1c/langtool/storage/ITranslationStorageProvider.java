package com.e1c.langtool.storage;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.google.common.hash.HashFunction;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Gives the translation storages of a project, one per segment. Providers are contributed to the
 * extension point {@code com.e1c.langtool.v8.dt.storageProviders} (element {@code provider},
 * attribute {@code class}); the core adds its providers of the storages of a project's settings.
 */
public interface ITranslationStorageProvider
{

    /**
     * The provider id is the first part of a StorageID (providerId:segment). It picks the provider
     * that a storage id resolves to.
     */
    String getProviderId();

    /**
     * @return {@code true} if the provider's storages can be used now
     */
    boolean isActive();

    /**
     * Prepares the provider's storages of these segments for the project; the storage manager calls
     * it once per project before the first storage is asked for.
     */
    void initialize(IProject project, List<String> segments);

    /**
     * @return the segments of the storages the provider has for the project, never {@code null}
     */
    List<String> getStorageSegments(IProject project);

    /**
     * @return the presentation of the storage of the segment, or {@code null} when there is none
     */
    String getStorageDescription(IProject project, String segment);

    /**
     * @return the project's storage of the segment, or {@code null} when there is none
     */
    Storage getStorage(IProject project, String segment);

    /**
     * A storage of translations, keyed by translation key and language.
     */
    interface Storage
    {

        /**
         * The kind of a storage.
         */
        enum Type
        {
            /** Translations keyed by source value, whatever its place. */
            COMMON,
            /** Translations keyed by the place of the source value: resource and feature key. */
            CONTEXT
        }

        /**
         * The id joins this storage's provider id and its segment.
         */
        StorageID getId();

        String getSegment();

        /**
         * In the file storages, listeners hear only real changes. Setting the same value again or
         * removing a missing one raises no event.
         */
        void addValueChangedListener(IStorageValueChangedListener listener);

        void removeValueChangedListener(IStorageValueChangedListener listener);

        /**
         * @return the translation of the key, an empty string when there is none, never {@code null}
         */
        String getTranslation(TranslationKey key, TranslateLanguage language);

        /**
         * Stores a translation; a read-only storage ignores it.
         *
         * @param autoSave {@code true} to write it to the storage's files now (at the end of the
         *            batch update when one is open)
         */
        void setTranslation(TranslationKey source, TranslateLanguage language, String translation, boolean autoSave);

        /**
         * Removes a translation; a read-only storage ignores it.
         */
        void removeTranslation(TranslationKey source, TranslateLanguage language, boolean autoSave);

        /**
         * Moves the translation of one key to another key.
         */
        void moveTranslation(TranslationKey fromSource, TranslationKey toSource, TranslateLanguage language,
            boolean autoSave);

        /**
         * COMMON storages key by source value, and CONTEXT storages by resource and feature key.
         * Project readers can limit a lookup to either type.
         */
        Type getType();

        /**
         * Opens a batch update: auto-saved changes are written when the outermost batch ends.
         */
        void beginBatchUpdate();

        /**
         * This closes one beginBatchUpdate, so calls must pair. Only the outermost end writes the
         * deferred files.
         */
        void endBatchUpdate();

        /**
         * A read-only storage ignores set, remove and move without any error. Callers check this
         * to know whether a write will take effect.
         */
        boolean isReadOnly();

        /**
         * The core's provider calls this when it makes a storage, before handing the storage out.
         */
        void initialize(IProject project);

        /**
         * Writes the unsaved changes of the language's files.
         *
         * @return per file written, the hash of its new content, or {@code null} when the storage
         *         writes no files
         */
        Map<IFile, byte[]> saveFiles(TranslateLanguage language, HashFunction hashFunction);
    }

    /**
     * A storage of translations keyed by source value.
     */
    interface DictionaryStorage
        extends Storage
    {

        /**
         * @return {@code true} if a key other than {@code skipKey} already has {@code value} as its
         *         translation into the language
         */
        boolean hasKeyForValue(String value, TranslateLanguage language, TranslationKey skipKey);
    }
}
