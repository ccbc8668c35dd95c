// Stand-in for the host IDE's API: a V8 configuration project.
package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.metadata.mdclass.Configuration;

/**
 * A V8 configuration project.
 */
public interface IConfigurationProject
{
    /**
     * @return the configuration of the project's model, {@code null} when it has none
     */
    Configuration getConfiguration();
}
