// Stand-in for the host IDE's API: the configuration: script variant and languages.
package com._1c.g5.v8.dt.metadata.mdclass;

import org.eclipse.emf.common.util.EList;

/**
 * The configuration of a V8 project, the root of {@code src/Configuration/Configuration.mdo}. It
 * contains its languages; the default language is one of them.
 */
public interface Configuration
    extends MdObject
{
    ScriptVariant getScriptVariant();

    Language getDefaultLanguage();

    EList<Language> getLanguages();
}
