package com.e1c.langtool.storage.model;

import java.util.Map;

/**
 * The settings of a context storage: translations keyed by resource and feature key, kept in files
 * next to the resources. Its free-form settings tune the file layout (for example
 * {@code replace_file_name}).
 */
public class ContextStorageSettings
    extends AbstractStorageSettings
{

    /** The id of the core's provider of context storages. */
    public static final String PROVIDER_ID = "com.e1c.langtool.storage.context"; //$NON-NLS-1$

    /**
     * An immutable empty map until set; setSettings keeps the given map itself, so later changes
     * to it show here. Must not be set to null.
     */
    private Map<String, String> settings = Map.of();

    public ContextStorageSettings(String id)
    {
        super(id);
    }

    @Override
    public String getProviderId()
    {
        return PROVIDER_ID;
    }

    /**
     * @return the free-form settings, never {@code null}
     */
    public Map<String, String> getSettings()
    {
        return settings;
    }

    public void setSettings(Map<String, String> settings)
    {
        this.settings = settings;
    }
}
