package com.e1c.langtool.v8.dt.platform;

import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;

import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * A workspace project that belongs to a translating project and brings languages to it.
 */
public interface IDependentProject
{
    /**
     * @return the translating project the project belongs to
     */
    ITranslatingProject getParent();

    /**
     * @return the workspace project
     */
    IProject getSourceProject();

    /**
     * @return the languages the project brings
     */
    Set<? extends TranslateLanguage> getLanguages();
}
