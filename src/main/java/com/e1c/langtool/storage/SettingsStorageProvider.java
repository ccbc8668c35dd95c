/*
 * Builds storages on demand from the project's settings entries whose provider id is this
 * provider's, with each entry's id as the segment. getStorage caches a storage per project and
 * segment together with the settings object it was made from. It rebuilds the storage when the
 * settings manager hands back a different object, compared by identity, so rereading the settings
 * gives fresh storages while repeated calls reuse one. Settings of any format other than the two
 * known ones give no storage.
 */
package com.e1c.langtool.storage;

import com.e1c.langtool.storage.model.AbstractStorageSettings;
import com.e1c.langtool.storage.model.ContextStorageSettings;
import com.e1c.langtool.storage.model.DictionaryStorageSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

/**
 * The core's provider of the storages of one kind (context or dictionary) of projects' settings:
 * the segment of a storage is its id in the settings. It answers the storages of the formats
 * {@value ContextPropertiesStorage#FORMAT} (context) and {@value DictStorage#FORMAT} (dictionary);
 * a storage is made again when the project's settings were read again.
 */
final class SettingsStorageProvider
    implements ITranslationStorageProvider
{

    private final String providerId;

    private final IStorageSettingsManager settingsManager;

    /**
     * Per project, segment to the storage made for it; guarded by the synchronized getStorage.
     */
    private final Map<IProject, Map<String, MadeStorage>> storages = new HashMap<>();

    SettingsStorageProvider(String providerId, IStorageSettingsManager settingsManager)
    {
        this.providerId = providerId;
        this.settingsManager = settingsManager;
    }

    @Override
    public String getProviderId()
    {
        return providerId;
    }

    @Override
    public boolean isActive()
    {
        return true;
    }

    @Override
    public void initialize(IProject project, List<String> segments)
    {
        // Makes each segment's storage right away, by the same path as a later lookup.
        for (String segment : segments)
        {
            getStorage(project, segment);
        }
    }

    @Override
    public List<String> getStorageSegments(IProject project)
    {
        // Entries of the other kind's provider are filtered out by provider id; what remains gives
        // the segments by settings id.
        return settingsManager.getProjectSettings(project)
            .getStorages()
            .values()
            .stream()
            .filter(settings -> providerId.equals(settings.getProviderId()))
            .map(AbstractStorageSettings::getId)
            .collect(Collectors.toList());
    }

    @Override
    public String getStorageDescription(IProject project, String segment)
    {
        AbstractStorageSettings settings = getSettings(project, segment);
        return settings == null ? null : settings.getPresentation();
    }

    @Override
    public synchronized Storage getStorage(IProject project, String segment)
    {
        AbstractStorageSettings settings = getSettings(project, segment);
        Map<String, MadeStorage> projectStorages = storages.computeIfAbsent(project, p -> new HashMap<>());
        MadeStorage made = projectStorages.get(segment);
        // Identity comparison: settings reread into a new object rebuild the storage even if their
        // content is equal. After that the old storage object, with its listeners and cached
        // files, is no longer returned.
        if (made == null || made.settings != settings)
        {
            Storage storage = settings == null ? null : create(settings);
            if (storage == null)
            {
                // Dropping the entry means settings that disappeared or carry an unknown format
                // are never served from the cache.
                projectStorages.remove(segment);
                return null;
            }
            // The storage gets its project before it is handed out, since its file lookups need
            // it.
            storage.initialize(project);
            made = new MadeStorage(settings, storage);
            projectStorages.put(segment, made);
        }
        return made.storage;
    }

    private AbstractStorageSettings getSettings(IProject project, String segment)
    {
        // The settings map is keyed by the string form of StorageID(providerId, segment).
        return settingsManager.getProjectSettings(project)
            .getStorages()
            .get(new StorageID(providerId, segment).toString());
    }

    private static Storage create(AbstractStorageSettings settings)
    {
        // The id comes from the settings' own storage id string, not rebuilt from providerId and
        // segment.
        StorageID id = StorageID.parse(settings.getStorageId());
        // Both the settings class and the format must match: context settings of another format
        // give null.
        if (settings instanceof ContextStorageSettings && ContextPropertiesStorage.FORMAT.equals(settings.getFormat()))
        {
            return new ContextPropertiesStorage(id, (ContextStorageSettings)settings);
        }
        if (settings instanceof DictionaryStorageSettings && DictStorage.FORMAT.equals(settings.getFormat()))
        {
            return new DictStorage(id, (DictionaryStorageSettings)settings);
        }
        return null;
    }

    /**
     * A storage and the settings it was made from.
     */
    private static final class MadeStorage
    {

        private final AbstractStorageSettings settings;

        private final Storage storage;

        private MadeStorage(AbstractStorageSettings settings, Storage storage)
        {
            this.settings = settings;
            this.storage = storage;
        }
    }
}
