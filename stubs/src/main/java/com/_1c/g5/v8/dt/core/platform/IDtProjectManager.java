// Stand-in for the host IDE's API: gives the managed view of workspace projects.
package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IProject;

/**
 * Gives the managed view of workspace projects.
 */
public interface IDtProjectManager
{
    /**
     * @param project a workspace project
     * @return its managed view, {@code null} when it is not an open V8 project
     */
    IDtProject getDtProject(IProject project);
}
