package com.e1c.langtool;

import com.e1c.langtool.collector.FeatureKey;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * A translation key bound to its place: the workspace file and the feature key inside it.
 */
public interface ContextTranslationKey
    extends TranslationKey
{

    /**
     * @return the key of the feature inside its file, e.g. {@code Attributes.Code.Synonym}
     */
    FeatureKey getFeatureKey();

    /**
     * @return the project-relative path of the file holding the value, may be {@code null}
     */
    IPath getResourceId();

    /**
     * @return the project holding the value, may be {@code null}
     */
    IProject getSourceProject();

    /**
     * @return the file holding the value, may be {@code null}
     */
    IFile getFile();
}
