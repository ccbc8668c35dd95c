// Stand-in for the host IDE's API: the runtime version of a V8 project.
package com._1c.g5.v8.dt.platform.version;

import org.eclipse.core.resources.IProject;

/**
 * Answers the platform runtime version of a V8 project (an OSGi service).
 */
public interface IRuntimeVersionSupport
{
    /**
     * @param project the project
     * @return the project's runtime version, {@code null} when it is unknown
     */
    Version getRuntimeVersion(IProject project);
}
