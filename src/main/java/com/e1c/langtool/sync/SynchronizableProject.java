package com.e1c.langtool.sync;

import com.e1c.langtool.platform.ITranslatedProject;

import java.util.List;

/**
 * A translating project whose translated projects are kept in sync with it.
 */
public interface SynchronizableProject
{
    /**
     * @return the projects translated from this project
     */
    List<ITranslatedProject> getTranslatedProjects();
}
