// Stand-in for the host IDE's API: the engine that starts and stops the lifecycle of projects.
package com._1c.g5.v8.dt.lifecycle;

import com._1c.g5.v8.dt.core.lifecycle.ProjectStartType;
import com._1c.g5.v8.dt.core.lifecycle.ProjectStopType;

import org.eclipse.core.resources.IProject;

/**
 * Starts and stops the lifecycle of projects: it calls the {@link LifecycleParticipant} methods of
 * the {@link LifecycleService} OSGi services, in jobs of the family
 * {@code "core-service-lifecycle-job-family"}.
 */
public interface IServicesOrchestrator
{
    /**
     * Starts the project's lifecycle (phase {@link LifecyclePhase#INITIALIZATION}) unless it is
     * started, and waits for it.
     *
     * @param project the project, not {@code null}
     * @param startType how it starts, not {@code null}
     */
    void startProject(IProject project, ProjectStartType startType);

    /**
     * Stops the project's lifecycle (phases {@link LifecyclePhase#RESOURCE_UNLOADING},
     * {@link LifecyclePhase#STORAGE_CLOSING}, {@link LifecyclePhase#DISPOSING}) if it is started,
     * and waits for it.
     *
     * @param project the project, not {@code null}
     * @param stopType why it stops, not {@code null}
     */
    void stopProject(IProject project, ProjectStopType stopType);
}
