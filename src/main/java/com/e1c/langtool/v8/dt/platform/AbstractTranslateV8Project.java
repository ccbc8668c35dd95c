package com.e1c.langtool.v8.dt.platform;

import com._1c.g5.v8.dt.metadata.mdclass.Configuration;

import org.eclipse.core.resources.IProject;

/**
 * Base of the translating and translated views of a V8 project.
 */
public abstract class AbstractTranslateV8Project
{
    /**
     * Fixed at construction, so the view refers to one workspace project for its whole life.
     */
    private final IProject project;

    /**
     * @param project the workspace project
     */
    protected AbstractTranslateV8Project(IProject project)
    {
        this.project = project;
    }

    /**
     * @return the workspace project
     */
    public IProject getProject()
    {
        return project;
    }

    /**
     * @return the configuration of the project, or {@code null} if the project has none
     */
    public abstract Configuration getConfiguration();

    /**
     * @return the configuration of the project, or {@code null} if the project has none
     */
    public Configuration getV8Project()
    {
        // This delegates to getConfiguration, so a subclass implements only that method. The name
        // matches getV8Project of ITranslatingConfigurationProject.
        return getConfiguration();
    }

    /**
     * Releases what the project keeps.
     */
    public void dispose()
    {
        // nothing is kept here
    }
}
