package com.e1c.langtool.v8.dt.platform;

import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.platform.ITranslatedProject;

import java.util.List;

/**
 * A V8 configuration project translated from a translating configuration project.
 */
public interface ITranslatedConfigurationProject
    extends ITranslatedProject
{
    /**
     * @return the configuration of the translated project, or {@code null} if it has none
     */
    Configuration getConfiguration();

    /**
     * @return the script variant of the translated project
     */
    ScriptVariant getScriptVariant();

    /**
     * @return {@code true} if the translated project has another script variant than its source
     */
    boolean isChangeScriptVariant();

    /**
     * @return the source configuration's languages the translated project has
     */
    List<Language> getLanguages();
}
