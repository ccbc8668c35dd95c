package com.e1c.langtool.collector;

import org.eclipse.core.resources.IFile;

/**
 * A feature value that knows the workspace file it comes from.
 */
public interface FileFeatureValue
    extends FeatureValue
{

    /**
     * @return the file of the value, may be {@code null} when it cannot be resolved
     */
    @Override
    IFile getFile();
}
