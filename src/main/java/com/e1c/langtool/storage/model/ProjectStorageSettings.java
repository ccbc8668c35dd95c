package com.e1c.langtool.storage.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The translation storages of one project: their settings by storage id, the read order and the
 * edit settings.
 */
public class ProjectStorageSettings
{

    private StorageIdList read = new StorageIdList();

    private final EditSettings edit = new EditSettings();

    /**
     * Keyed by "providerId:id", so a context and a dictionary storage with the same id do not
     * clash; re-adding an existing id replaces the value but keeps its first position.
     */
    private final Map<String, AbstractStorageSettings> storages = new LinkedHashMap<>();

    /**
     * @return the live list of the storage ids in the order translations are read, never
     *         {@code null}
     */
    public StorageIdList getRead()
    {
        return read;
    }

    /**
     * Replaces the list; a list got from getRead before stays detached.
     */
    public void setRead(StorageIdList read)
    {
        this.read = read;
    }

    public EditSettings getEdit()
    {
        return edit;
    }

    /**
     * Adds a context storage, replacing the one of the same storage id.
     */
    public void addContext(ContextStorageSettings settings)
    {
        storages.put(settings.getStorageId(), settings);
    }

    /**
     * Adds a dictionary storage, replacing the one of the same storage id.
     */
    public void addDictionary(DictionaryStorageSettings settings)
    {
        storages.put(settings.getStorageId(), settings);
    }

    /**
     * @return the live map of the storages' settings by storage id, in the order they were added
     */
    public Map<String, AbstractStorageSettings> getStorages()
    {
        return storages;
    }
}
