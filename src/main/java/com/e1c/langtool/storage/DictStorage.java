package com.e1c.langtool.storage;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.storage.model.DictionaryStorageSettings;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

/**
 * A dictionary storage of format {@code dict}: translations keyed by source value, one Java
 * properties file per language at {@code <filePath>.<language code>.<fileExtension>} in the project
 * (extension {@code dict} when none is set), for example {@code src/common.en.lsdict} holding
 * {@code Товары\ на\ складе=Goods in stock}.
 */
final class DictStorage
    extends AbstractFileStorage
{

    /** The format of the storages of this kind. */
    static final String FORMAT = "dict"; //$NON-NLS-1$

    private final DictionaryStorageSettings settings;

    DictStorage(StorageID id, DictionaryStorageSettings settings)
    {
        super(id);
        this.settings = settings;
    }

    @Override
    protected IFile getFile(IProject project, TranslationKey key, String languageCode)
    {
        // Without a file path, the storage id becomes the base path. For example, id common,
        // language en and no extension give common.en.dict at the project root.
        String path = settings.getFilePath() == null ? settings.getId() : settings.getFilePath();
        String extension = settings.getFileExtension() == null ? FORMAT : settings.getFileExtension();
        return project.getFile(new Path(path + '.' + languageCode + '.' + extension));
    }

    @Override
    protected String getEntryKey(TranslationKey key)
    {
        // Every key kind is accepted, and the source value is the entry key. Equal values in
        // different places therefore share one translation.
        return key.getValue();
    }

    @Override
    public Type getType()
    {
        return Type.COMMON;
    }

    @Override
    public boolean isReadOnly()
    {
        return settings.isReadOnly();
    }
}
