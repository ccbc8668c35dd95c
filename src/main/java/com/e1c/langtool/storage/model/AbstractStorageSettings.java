package com.e1c.langtool.storage.model;

import java.util.Map;

/**
 * The settings of one storage of a project: its id (unique among the project's storages of its
 * kind), presentation, file format and file extension, and the features it holds.
 */
public abstract class AbstractStorageSettings
{

    private final String id;

    private String presentation;

    private String format;

    private String fileExtension;

    /**
     * An immutable empty map until set; setFeatureFilter keeps the given map itself, not a copy.
     */
    private Map<String, FeatureSettingsFilter> featureFilter = Map.of();

    protected AbstractStorageSettings(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    /**
     * @return the id of this storage among all storages, {@code providerId:id} where the provider
     *         is the core's provider of this kind of storage
     */
    public String getStorageId()
    {
        return getProviderId() + ':' + id;
    }

    /**
     * @return the id of the core's provider that answers storages of this kind
     */
    public abstract String getProviderId();

    public String getPresentation()
    {
        return presentation;
    }

    public void setPresentation(String presentation)
    {
        this.presentation = presentation;
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public String getFileExtension()
    {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension)
    {
        this.fileExtension = fileExtension;
    }

    /**
     * @return the feature filter, feature property name ({@code model}, {@code interface},
     *         {@code camelcase}) to filter, never {@code null}; empty when the storage holds all
     *         features
     */
    public Map<String, FeatureSettingsFilter> getFeatureFilter()
    {
        return featureFilter;
    }

    /**
     * Must not be null, or getFeatureFilter breaks its never-null rule.
     */
    public void setFeatureFilter(Map<String, FeatureSettingsFilter> featureFilter)
    {
        this.featureFilter = featureFilter;
    }
}
