// Stand-in for the host IDE's API: gives a project's configuration.
package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.metadata.mdclass.Configuration;

import org.eclipse.core.resources.IProject;

/**
 * Gives a V8 project's configuration: the object of {@code src/Configuration/Configuration.mdo} in
 * the project's BM model.
 */
public interface IConfigurationProvider
{
    /**
     * @param project a workspace project
     * @return its configuration, {@code null} when it is not an open V8 project with one
     */
    Configuration getConfiguration(IProject project);
}
