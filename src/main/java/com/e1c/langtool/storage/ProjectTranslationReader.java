/*
 * Walks the storage ids of the project's read order and returns the first non-empty translation.
 * It skips ids with no storage, storages of a type not asked for, and storages whose settings
 * reject the key's feature settings. The project's settings are fetched once per call and looked
 * up by each id's string form.
 */
package com.e1c.langtool.storage;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.model.AbstractStorageSettings;
import com.e1c.langtool.storage.model.ProjectStorageSettings;
import com.e1c.langtool.storage.model.StorageSettingsUtils;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;

/**
 * Reads a project's translations from the storages of its read order.
 */
final class ProjectTranslationReader
    implements IProjectTranslationReader
{

    private final IProject project;

    private final ITranslationStorageManager storageManager;

    private final IStorageSettingsManager settingsManager;

    ProjectTranslationReader(IProject project, ITranslationStorageManager storageManager,
        IStorageSettingsManager settingsManager)
    {
        this.project = project;
        this.storageManager = storageManager;
        this.settingsManager = settingsManager;
    }

    @Override
    public String getStoredTranslation(ContextTranslationKey key, TranslateLanguage language,
        ITranslationStorageProvider.Storage.Type... types)
    {
        ProjectStorageSettings settings = settingsManager.getProjectSettings(project);
        for (StorageID id : settingsManager.getReadStorageIds(project))
        {
            ITranslationStorageProvider.Storage storage = storageManager.getStorage(project, id);
            // No types means any type passes. With types = {CONTEXT}, a DictStorage (COMMON) is
            // skipped.
            if (storage == null || types.length > 0 && !Arrays.asList(types).contains(storage.getType()))
            {
                continue;
            }
            AbstractStorageSettings storageSettings = settings.getStorages().get(id.toString());
            // A storage with no entry in the project's settings, such as one from a contributed
            // provider, is not filtered by feature.
            if (storageSettings != null && !StorageSettingsUtils.isAccepted(storageSettings, key.getFeatureSettings()))
            {
                continue;
            }
            String translation = storage.getTranslation(key, language);
            // An empty value falls through to the next storage in the read order, so a later
            // storage can still answer.
            if (translation != null && !translation.isEmpty())
            {
                return translation;
            }
        }
        return ""; //$NON-NLS-1$
    }
}
