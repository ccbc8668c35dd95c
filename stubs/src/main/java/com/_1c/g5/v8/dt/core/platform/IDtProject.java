// Stand-in for the host IDE's API: a workspace project the IDE manages.
package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IProject;

/**
 * A workspace project the IDE manages.
 */
public interface IDtProject
{
    /**
     * @return the workspace project
     */
    IProject getWorkspaceProject();
}
