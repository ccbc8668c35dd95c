// Stand-in for the host IDE's API: what a lifecycle participant is told about the project.
package com._1c.g5.v8.dt.core.lifecycle;

import com._1c.g5.v8.dt.core.platform.IDtProject;

/**
 * The project a lifecycle phase runs for, with the start type (when it starts) or the stop type
 * (when it stops).
 */
public final class ProjectContext
{
    private final IDtProject project;
    private final ProjectStartType startType;
    private final ProjectStopType stopType;

    /**
     * Creates the context.
     *
     * @param project the project, not {@code null}
     * @param startType the start type, {@code null} when the project stops
     * @param stopType the stop type, {@code null} when the project starts
     */
    public ProjectContext(IDtProject project, ProjectStartType startType, ProjectStopType stopType)
    {
        this.project = project;
        this.startType = startType;
        this.stopType = stopType;
    }

    /**
     * @return the project
     */
    public IDtProject getProject()
    {
        return project;
    }

    /**
     * @return the start type, {@code null} when the project stops
     */
    public ProjectStartType getStartType()
    {
        return startType;
    }

    /**
     * @return the stop type, {@code null} when the project starts
     */
    public ProjectStopType getStopType()
    {
        return stopType;
    }
}
