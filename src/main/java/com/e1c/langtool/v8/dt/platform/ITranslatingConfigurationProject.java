package com.e1c.langtool.v8.dt.platform;

import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com.e1c.langtool.platform.ITranslatingProject;

/**
 * The translating view of a V8 configuration project.
 */
public interface ITranslatingConfigurationProject
    extends ITranslatingProject
{
    /**
     * @return the configuration of the project, or {@code null} if the project has none
     */
    Configuration getV8Project();
}
