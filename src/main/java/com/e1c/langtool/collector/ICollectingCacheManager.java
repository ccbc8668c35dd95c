package com.e1c.langtool.collector;

import org.eclipse.core.resources.IProject;

/**
 * The collecting cache: the values the collecting service keeps per project when
 * {@link ICollectingParameters#isCacheEnabled()} is set.
 */
public interface ICollectingCacheManager
{

    /**
     * Drops what the cache keeps of the project.
     *
     * @param project the project, not {@code null}
     */
    void clear(IProject project);
}
