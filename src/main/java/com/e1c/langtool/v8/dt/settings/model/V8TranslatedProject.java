package com.e1c.langtool.v8.dt.settings.model;

import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A project translated from a translating project: the root of a {@code DT-INF/<name>.tpx} file.
 */
public interface V8TranslatedProject
    extends EObject
{
    /**
     * @return the name of the translated workspace project
     */
    String getName();

    /**
     * @return the names of the source project's languages the translated project has
     */
    EList<String> getInterfaceLanguageNames();

    /**
     * @return the name of the translated project's default language, or {@code null} if it is the
     *         source project's
     */
    String getDefaultLanguageName();

    /**
     * @return the script variant of the translated project; meaningful only when it is set
     */
    ScriptVariant getScriptVariant();

    /**
     * @return {@code true} if the translated project has its own script variant
     */
    boolean isSetScriptVariant();
}
