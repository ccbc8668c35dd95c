// Stand-in for the host IDE's API: a V8 project and what its configuration says.
package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

/**
 * A V8 project: a workspace project with the V8 configuration, extension or external-objects
 * nature.
 */
public interface IV8Project
{
    /**
     * @return the script variant of the project's configuration, {@code null} when it has none
     */
    ScriptVariant getScriptVariant();

    /**
     * @return the default language of the project's configuration, {@code null} when it has none
     */
    Language getDefaultLanguage();
}
