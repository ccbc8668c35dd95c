// Stand-in for the host IDE's API: gives the file layout of a V8 project.
package com._1c.g5.v8.dt.core.filesystem;

import org.eclipse.core.resources.IProject;

/**
 * Gives the file layout of a V8 project.
 */
public interface IProjectFileSystemSupportProvider
{
    /**
     * @param project a workspace project
     * @return its file layout, not {@code null}
     */
    IProjectFileSystemSupport getProjectFileSystemSupport(IProject project);
}
