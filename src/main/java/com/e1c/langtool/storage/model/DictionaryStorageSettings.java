package com.e1c.langtool.storage.model;

/**
 * The settings of a dictionary storage: translations keyed by source value, one file per language
 * at a project-relative file path.
 */
public class DictionaryStorageSettings
    extends AbstractStorageSettings
{

    /** The id of the core's provider of dictionary storages. */
    public static final String PROVIDER_ID = "com.e1c.langtool.storage.dictionary"; //$NON-NLS-1$

    /**
     * Null until set; write then leaves the filePath key out.
     */
    private String filePath;

    /**
     * False by default; only true is written to the file.
     */
    private boolean readOnly;

    public DictionaryStorageSettings(String id)
    {
        super(id);
    }

    @Override
    public String getProviderId()
    {
        return PROVIDER_ID;
    }

    /**
     * @return the project-relative path of the dictionary files without language and extension
     */
    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }
}
