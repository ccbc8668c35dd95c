package com.e1c.langtool;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.settings.FeatureSettings;

import java.io.Serializable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Immutable {@link ContextTranslationKey} over a workspace file.
 */
public class ContextTranslationKeyImpl
    implements ContextTranslationKey, Serializable
{
    private static final long serialVersionUID = 4816409723617409411L;

    /** Full workspace path of the file, kept as text so the key stays serializable. */
    private final String fullPath;
    private final FeatureKey featureKey;
    private final FeatureSettings featureSettings;
    private final String value;

    /**
     * @param file the file holding the value, may be {@code null}
     * @param featureKey the key of the feature inside the file
     * @param featureSettings the settings of the feature
     * @param value the source value
     */
    public ContextTranslationKeyImpl(IFile file, FeatureKey featureKey, FeatureSettings featureSettings, String value)
    {
        // Only the full path text is stored; every accessor builds a new file handle from it.
        this.fullPath = file == null ? null : file.getFullPath().toString();
        this.featureKey = featureKey;
        this.featureSettings = featureSettings;
        this.value = value;
    }

    @Override
    public FeatureSettings getFeatureSettings()
    {
        return featureSettings;
    }

    @Override
    public String getValue()
    {
        return value;
    }

    @Override
    public FeatureKey getFeatureKey()
    {
        return featureKey;
    }

    @Override
    public IPath getResourceId()
    {
        // The resource id and the project come from the rebuilt handle, so they follow the stored
        // path.
        IFile file = getFile();
        return file == null ? null : file.getProjectRelativePath();
    }

    @Override
    public IProject getSourceProject()
    {
        IFile file = getFile();
        return file == null ? null : file.getProject();
    }

    @Override
    public IFile getFile()
    {
        if (fullPath == null)
        {
            return null;
        }
        // Returns a handle whether or not the file still exists at that path.
        return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(fullPath));
    }
}
