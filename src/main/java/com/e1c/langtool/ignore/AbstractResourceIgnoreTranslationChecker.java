package com.e1c.langtool.ignore;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.collector.FeatureKey;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A checker contributed to {@code com.e1c.langtool.v8.dt.ignoreTranslationCheckers} (element
 * {@code checker}, attribute {@code class}): it tells the collecting service which resources, or
 * which features of a resource, are not translated. Resources are named by their project-relative
 * path; what a checker read from {@code .transignore} files is kept per project in
 * {@link #projects}.
 */
public abstract class AbstractResourceIgnoreTranslationChecker
{

    /**
     * The cache of each project this checker has read.
     */
    protected final Map<IProject, ProjectCache> projects = new ConcurrentHashMap<>();

    /**
     * @param project the project of the source
     * @param resource the translation source
     * @param monitor the progress monitor
     * @return {@code true} if nothing of the source is translated
     */
    public abstract boolean ignoreTranslation(IProject project, TranslationSource resource, IProgressMonitor monitor);

    /**
     * @param project the project of the resource
     * @param resourceId the project-relative path of the resource
     * @param featureKey the key of the feature in the resource
     * @param monitor the progress monitor
     * @return {@code true} if the feature of the resource is not translated
     */
    public abstract boolean ignoreTranslation(IProject project, IPath resourceId, FeatureKey featureKey,
        IProgressMonitor monitor);

    /**
     * What a checker keeps for one project: the ignore file that applies to each resource path, an
     * empty optional when everything under the path is ignored.
     */
    public static class ProjectCache
    {
        /**
         * ConcurrentHashMap takes no null values. A missing key therefore means the path has not
         * been looked up yet, which is distinct from an empty optional.
         */
        private final Map<IPath, Optional<TransIgnoreFile>> cache = new ConcurrentHashMap<>();

        public ProjectCache(AbstractResourceIgnoreTranslationChecker checker, IProject project)
        {
            // the checker keeps the cache per project: neither is needed here
        }

        /**
         * @return the mutable map of resource path to the ignore file that applies to it
         */
        public Map<IPath, Optional<TransIgnoreFile>> getCache()
        {
            // The live map, not a copy: what callers put here is the cache, shared between
            // threads.
            return cache;
        }
    }
}
