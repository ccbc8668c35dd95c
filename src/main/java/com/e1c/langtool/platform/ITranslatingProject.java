package com.e1c.langtool.platform;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * The translating (source) view of a workspace project: the languages it is translated into.
 */
public interface ITranslatingProject
{
    /**
     * @return the workspace project
     */
    IProject getProject();

    /**
     * @return the language the project's texts are written in, or {@code null} if it is unknown
     */
    TranslateLanguage getDefaultLanguage();

    /**
     * @return the languages the interface is translated into, never {@code null}
     */
    List<TranslateLanguage> getInterfaceLanguages();

    /**
     * @return the languages the model is translated into, a subset of the interface languages
     */
    List<TranslateLanguage> getModelLanguages();

    /**
     * @return {@code true} if the project is translated into at least one language
     */
    boolean isTranslating();

    /**
     * Releases what the project keeps; a later call reads its settings again.
     */
    void dispose();
}
