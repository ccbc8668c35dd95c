package com.e1c.langtool.stat;

import org.eclipse.core.resources.IProject;

/**
 * The translation statistics kept for workspace projects.
 */
public interface StatisticsService
{
    /**
     * @param project the workspace project
     * @return the manager of the project's statistics, never {@code null}
     */
    StatisticsManager getManager(IProject project);
}
