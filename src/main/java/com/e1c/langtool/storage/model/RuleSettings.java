package com.e1c.langtool.storage.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An edit rule: when all its conditions hold, edits go to its storages. A rule without conditions
 * always applies.
 */
public class RuleSettings
{

    /**
     * Null when the file gives no id.
     */
    private String id;

    /**
     * Kept in insertion order; an empty map makes the rule unconditional, which
     * getEditDefaultStorageId relies on.
     */
    private final Map<String, String> when = new LinkedHashMap<>();

    private final StorageIdList storages = new StorageIdList();

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * @return the live map of conditions, condition name to expected value, never {@code null}
     */
    public Map<String, String> getWhen()
    {
        return when;
    }

    /**
     * @return the live list of the ids of the storages that edits go to, never {@code null}
     */
    public StorageIdList getStorages()
    {
        return storages;
    }
}
