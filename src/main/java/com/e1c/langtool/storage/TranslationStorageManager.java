/*
 * Maps a storage id to the provider named by its provider part and hands out that provider's
 * storage for a project. The provider map is built once, on first lookup: the core's context and
 * dictionary providers first, then the contributed ones, each keyed by the id it reports. Before a
 * provider gives its first storage for a project, it receives that project's segments through
 * initialize.
 */
package com.e1c.langtool.storage;

import com.e1c.langtool.storage.model.ContextStorageSettings;
import com.e1c.langtool.storage.model.DictionaryStorageSettings;
import com.e1c.langtool.storage.model.StorageSettingsUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Answers the storage providers contributed to {@code com.e1c.langtool.v8.dt.storageProviders} and
 * the core's providers of the context and dictionary storages of projects' settings, and the storages
 * they give. A provider is initialized for a project before its first storage of that project is
 * given.
 */
public class TranslationStorageManager
    implements ITranslationStorageManager
{

    /** The extension point of the storage providers. */
    static final String PROVIDERS_EXTENSION_POINT = "com.e1c.langtool.v8.dt.storageProviders"; //$NON-NLS-1$

    /**
     * Must be bound before the first lookup, since the two core providers are created with the
     * manager held at that moment.
     */
    private IStorageSettingsManager settingsManager;

    private Map<String, ITranslationStorageProvider> providers;

    /**
     * Provider to the projects it has already been initialized for; this class only adds to it.
     */
    private final Map<ITranslationStorageProvider, Set<IProject>> initialized = new HashMap<>();

    /**
     * Binds the storage settings manager (DS reference).
     */
    public void setStorageSettingsManager(IStorageSettingsManager settingsManager)
    {
        this.settingsManager = settingsManager;
    }

    @Override
    public synchronized ITranslationStorageProvider getStorageProvider(StorageID id)
    {
        if (providers == null)
        {
            providers = new HashMap<>();
            // The core providers go in first, so a contributed provider reporting the same id
            // replaces one of them.
            providers.put(ContextStorageSettings.PROVIDER_ID,
                new SettingsStorageProvider(ContextStorageSettings.PROVIDER_ID, settingsManager));
            providers.put(DictionaryStorageSettings.PROVIDER_ID,
                new SettingsStorageProvider(DictionaryStorageSettings.PROVIDER_ID, settingsManager));
            for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor(PROVIDERS_EXTENSION_POINT))
            {
                try
                {
                    ITranslationStorageProvider provider =
                        (ITranslationStorageProvider)element.createExecutableExtension("class"); //$NON-NLS-1$
                    providers.put(provider.getProviderId(), provider);
                }
                catch (CoreException e)
                {
                    // A contribution that cannot be created is logged and skipped, and the others
                    // still load.
                    Platform.getLog(getClass()).log(e.getStatus());
                }
            }
        }
        // An unknown provider id gives null.
        return providers.get(id.getProviderId());
    }

    @Override
    public ITranslationStorageProvider.Storage getStorage(IProject project, StorageID id)
    {
        ITranslationStorageProvider provider = getStorageProvider(id);
        if (provider == null)
        {
            return null;
        }
        boolean first;
        synchronized (this)
        {
            // add returns true only for the first caller for this provider and project, so only
            // that caller initializes; initialize itself runs outside the monitor.
            first = initialized.computeIfAbsent(provider, p -> new HashSet<>()).add(project);
        }
        if (first)
        {
            List<String> segments = provider.getStorageSegments(project);
            provider.initialize(project, segments);
        }
        // The segment is passed as it stands; an id parsed from a string without a colon has an
        // empty segment.
        return provider.getStorage(project, id.getSegment());
    }

    @Override
    public ITranslationStorageProvider.Storage getStorage(IProject project, String id)
    {
        // The edit-default alias resolves to the first edit storage, or else the first storage of
        // the first rule without conditions; null is returned when the settings name neither.
        if (StorageSettingsUtils.EDIT_DEFAULT_STORAGE_ID.equals(id))
        {
            id = StorageSettingsUtils.getEditDefaultStorageId(settingsManager.getProjectSettings(project));
            if (id == null)
            {
                return null;
            }
        }
        return getStorage(project, StorageID.parse(id));
    }

    @Override
    public IProjectTranslationReader getTranslationReader(IProject project)
    {
        // Each call makes a new reader.
        return new ProjectTranslationReader(project, this, settingsManager);
    }
}
