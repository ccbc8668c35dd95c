package com.e1c.langtool.stat;

import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

/**
 * The OSGi service of {@link StatisticsService}: the statistics of a project are kept in
 * {@code <state location of the bundle>/statistics/<project name>.properties}.
 */
public class StatisticsServiceImpl
    implements StatisticsService
{
    private static final String FOLDER = "statistics"; //$NON-NLS-1$

    private static final String EXTENSION = ".properties"; //$NON-NLS-1$

    @Override
    public StatisticsManager getManager(IProject project)
    {
        // Each call builds a new manager for the same path. For example, project Demo maps to
        // statistics/Demo.properties under this bundle's state location.
        Path folder = Platform.getStateLocation(FrameworkUtil.getBundle(getClass())).toFile().toPath().resolve(FOLDER);
        return new StatisticsManager(folder.resolve(project.getName() + EXTENSION));
    }
}
