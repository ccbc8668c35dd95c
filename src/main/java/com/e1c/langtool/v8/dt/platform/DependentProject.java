package com.e1c.langtool.v8.dt.platform;

import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;

import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Immutable {@link IDependentProject}.
 */
public final class DependentProject
    implements IDependentProject
{
    private final ITranslatingProject parent;

    private final IProject sourceProject;

    private final Set<? extends TranslateLanguage> languages;

    /**
     * @param parent the translating project the project belongs to
     * @param sourceProject the workspace project
     * @param languages the languages the project brings
     */
    public DependentProject(ITranslatingProject parent, IProject sourceProject,
        Set<? extends TranslateLanguage> languages)
    {
        this.parent = parent;
        this.sourceProject = sourceProject;
        // Set.copyOf detaches the set from the caller's and makes it unmodifiable. It throws
        // NullPointerException on a null set or a null element.
        this.languages = Set.copyOf(languages);
    }

    @Override
    public ITranslatingProject getParent()
    {
        return parent;
    }

    @Override
    public IProject getSourceProject()
    {
        return sourceProject;
    }

    @Override
    public Set<? extends TranslateLanguage> getLanguages()
    {
        // The set is returned as is. Callers cannot change it.
        return languages;
    }
}
