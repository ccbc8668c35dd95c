// Stand-in for the host IDE's API: coordinates operations on projects.
package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.core.operations.ProjectPipelineJob;

import java.util.List;

/**
 * Coordinates operations on projects: an exclusive operation on a project runs alone, background
 * operations on it run side by side.
 */
public interface IWorkspaceOrchestrator
{
    /**
     * Begins an exclusive operation, waiting for the other operations on the projects to end.
     *
     * @param name the operation's name
     * @param projects the projects
     * @param stage the pipeline stage the projects must have reached
     * @return the token to pass to {@link #endOperation(Object)}
     */
    Object beginExclusiveOperation(String name, List<IDtProject> projects, ProjectPipelineJob stage);

    /**
     * Begins a background operation, waiting for an exclusive operation on the projects to end.
     *
     * @param name the operation's name
     * @param projects the projects
     * @param stage the pipeline stage the projects must have reached
     * @return the token to pass to {@link #endOperation(Object)}
     */
    Object beginBackgroundOperation(String name, List<IDtProject> projects, ProjectPipelineJob stage);

    /**
     * Ends an operation, in the thread that began it.
     *
     * @param token the token its begin method returned
     */
    void endOperation(Object token);
}
