package com.e1c.langtool.platform;

import java.util.Collection;
import java.util.Optional;

import org.eclipse.core.resources.IProject;

/**
 * Hands out the translating project of a workspace project and records which projects belong to
 * which translating project.
 */
public interface ITranslatingProjectManager
{
    /**
     * @param project the workspace project
     * @return the translating project of the project, never {@code null}; it is not translating
     *         when the project is not a V8 project
     */
    ITranslatingProject getProject(IProject project);

    /**
     * @param projectName the name of a workspace project
     * @return the translating project of the project, never {@code null}
     */
    ITranslatingProject getProject(String projectName);

    /**
     * Records that the project belongs to the translating project with the given languages and
     * reports {@link TranslatingProjectChangeEvent.EventType#CHANGED} for the translating project.
     * A language that no manifest holds yet is saved as a language manifest of the project.
     *
     * @param parent the translating project
     * @param project the workspace project that belongs to it
     * @param languages the languages the project brings
     */
    void register(ITranslatingProject parent, IProject project, Collection<? extends TranslateLanguage> languages);

    /**
     * Records that the project belongs to its own translating project with the given languages.
     *
     * @param project the workspace project
     * @param languages the languages the project brings
     */
    void register(IProject project, Collection<? extends TranslateLanguage> languages);

    /**
     * @param project a registered workspace project
     * @return the translating project it was registered with, empty if it was not registered
     */
    Optional<ITranslatingProject> getTranslatingForExternalProject(IProject project);

    /**
     * Adds a listener; adding the same listener again has no effect.
     *
     * @param listener the listener
     */
    void addPostChangeListener(TranslatingProjectChangeListener listener);

    /**
     * @param listener the listener to remove
     */
    void removePostChangeListener(TranslatingProjectChangeListener listener);
}
