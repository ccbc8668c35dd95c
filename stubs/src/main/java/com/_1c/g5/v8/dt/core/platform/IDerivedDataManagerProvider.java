// Stand-in for the host IDE's API: gives the derived data manager of a V8 project.
package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.derived.IDerivedDataManager;

import org.eclipse.core.resources.IProject;

/**
 * Gives the derived data manager of a V8 project.
 */
public interface IDerivedDataManagerProvider
{
    /**
     * @param project a workspace project
     * @return its derived data manager, {@code null} when it is not an open V8 project
     */
    IDerivedDataManager get(IProject project);
}
