package com.e1c.langtool.storage;

import org.eclipse.core.resources.IProject;

/**
 * Answers translation storage providers and the storages of projects (OSGi service).
 */
public interface ITranslationStorageManager
{

    /**
     * @return the provider of the id's provider id: a contributed one, or the core's provider of the
     *         context or dictionary storages of projects' settings; {@code null} when there is none
     */
    ITranslationStorageProvider getStorageProvider(StorageID id);

    /**
     * @return the project's storage of the id, or {@code null} when there is none
     */
    ITranslationStorageProvider.Storage getStorage(IProject project, StorageID id);

    /**
     * @param id the string form of a storage id ({@code providerId:segment}, as
     *            {@link com.e1c.langtool.storage.model.AbstractStorageSettings#getStorageId()} gives for
     *            the storages of the project's settings), or
     *            {@link com.e1c.langtool.storage.model.StorageSettingsUtils#EDIT_DEFAULT_STORAGE_ID}
     * @return the project's storage, or {@code null} when there is none
     */
    ITranslationStorageProvider.Storage getStorage(IProject project, String id);

    /**
     * @return a reader of the project's translations along its read order, never {@code null}
     */
    IProjectTranslationReader getTranslationReader(IProject project);
}
