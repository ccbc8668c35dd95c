// Stand-in for the host IDE's API: finds V8 configuration projects by name.
package com._1c.g5.v8.dt.core.platform;

/**
 * Finds V8 configuration projects.
 */
public interface IConfigurationProjectManager
{
    /**
     * @param name a workspace project's name
     * @return the configuration project, {@code null} when that project is not an open project
     *     with the V8 configuration nature
     */
    IConfigurationProject getProject(String name);
}
