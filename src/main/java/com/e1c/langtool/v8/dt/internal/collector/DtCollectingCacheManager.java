package com.e1c.langtool.v8.dt.internal.collector;

import com._1c.g5.v8.dt.core.lifecycle.ProjectContext;
import com._1c.g5.v8.dt.core.lifecycle.ProjectStartType;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.lifecycle.LifecycleParticipant;
import com._1c.g5.v8.dt.lifecycle.LifecyclePhase;
import com._1c.g5.v8.dt.lifecycle.LifecycleService;
import com.e1c.langtool.collector.ICollectingCacheManager;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.eclipse.core.resources.IProject;

/**
 * Lifecycle handler that clears the collecting cache of a project when the project is imported
 * anew and when its storage closes.
 */
@Singleton
@LifecycleService(name = "DtCollectingCacheManager")
public class DtCollectingCacheManager
{
    /**
     * The one shared cache of the core; this singleton only clears it.
     */
    private final ICollectingCacheManager collectingCacheManager;

    /**
     * @param collectingCacheManager the collecting cache of the core
     */
    @Inject
    public DtCollectingCacheManager(ICollectingCacheManager collectingCacheManager)
    {
        this.collectingCacheManager = collectingCacheManager;
    }

    /**
     * Clears the project's collecting cache on a clean import.
     *
     * @param projectContext the project lifecycle context
     */
    @LifecycleParticipant(phase = LifecyclePhase.INITIALIZATION)
    public void init(ProjectContext projectContext)
    {
        IDtProject dtProject = projectContext.getProject();
        IProject project = dtProject.getWorkspaceProject();
        // The workspace project may be null, and then nothing is cleared. Start types other than a
        // clean import keep the cache.
        if (project != null && projectContext.getStartType() == ProjectStartType.CLEAN_IMPORT)
        {
            collectingCacheManager.clear(project);
        }
    }

    /**
     * Clears the project's collecting cache when its storage closes.
     *
     * @param lifecycleContext the project lifecycle context
     */
    @LifecycleParticipant(phase = LifecyclePhase.STORAGE_CLOSING)
    public void dispose(ProjectContext lifecycleContext)
    {
        IDtProject dtProject = lifecycleContext.getProject();
        IProject project = dtProject.getWorkspaceProject();
        // Cleared on every storage close, whatever the start type was.
        if (project != null)
        {
            collectingCacheManager.clear(project);
        }
    }
}
