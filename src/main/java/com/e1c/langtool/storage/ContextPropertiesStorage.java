package com.e1c.langtool.storage;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.storage.model.ContextStorageSettings;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * A context storage of format {@code properties}: translations of context keys keyed by feature
 * key, one Java properties file per resource and language next to the resource, named
 * {@code <resource file name>.<language code>.<fileExtension>} (extension {@code properties} when
 * none is set), for example {@code src/Catalogs/Products/Products.mdo.en.lstr} holding
 * {@code Catalog.Products.Synonym=Products}. With the setting {@code replace_file_name} naming a
 * resource file extension, the files of the resources of that extension drop it:
 * {@code src/Catalogs/Products/Products.en.lstr}.
 */
final class ContextPropertiesStorage
    extends AbstractFileStorage
{

    /** The format of the storages of this kind. */
    static final String FORMAT = "properties"; //$NON-NLS-1$

    private static final String REPLACE_FILE_NAME = "replace_file_name"; //$NON-NLS-1$

    private final ContextStorageSettings settings;

    ContextPropertiesStorage(StorageID id, ContextStorageSettings settings)
    {
        super(id);
        this.settings = settings;
    }

    @Override
    protected IFile getFile(IProject project, TranslationKey key, String languageCode)
    {
        // Only context keys have a place here. Other keys read as empty and cannot be written.
        if (!(key instanceof ContextTranslationKey))
        {
            return null;
        }
        IPath resource = ((ContextTranslationKey)key).getResourceId();
        String name = resource.lastSegment();
        String replaced = settings.getSettings().get(REPLACE_FILE_NAME);
        // Only the last extension of the resource is compared. With replace_file_name=mdo,
        // Products.mdo becomes Products, while Products.form keeps its full name.
        if (replaced != null && replaced.equals(resource.getFileExtension()))
        {
            name = resource.removeFileExtension().lastSegment();
        }
        String extension = settings.getFileExtension() == null ? FORMAT : settings.getFileExtension();
        // The resource id is taken as a path inside the project, and the file is placed in the
        // resource's own folder.
        return project.getFile(resource.removeLastSegments(1).append(name + '.' + languageCode + '.' + extension));
    }

    @Override
    protected String getEntryKey(TranslationKey key)
    {
        if (!(key instanceof ContextTranslationKey))
        {
            return null;
        }
        // The string form of the feature key is the entry key, so two features with equal strings
        // share one entry.
        return ((ContextTranslationKey)key).getFeatureKey().toString();
    }

    @Override
    public Type getType()
    {
        return Type.CONTEXT;
    }

    @Override
    public boolean isReadOnly()
    {
        return false;
    }
}
