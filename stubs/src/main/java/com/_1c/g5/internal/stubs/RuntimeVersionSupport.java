// Stand-in for the host IDE's API: reads a V8 project's runtime version from DT-INF/PROJECT.PMF.
package com._1c.g5.internal.stubs;

import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.v8.dt.platform.version.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Answers the version of the {@code Runtime-Version: 8.3.24} line of the project's
 * {@code DT-INF/PROJECT.PMF}.
 */
public class RuntimeVersionSupport
    implements IRuntimeVersionSupport
{
    private static final String PROJECT_MANIFEST = "DT-INF/PROJECT.PMF"; //$NON-NLS-1$
    private static final String RUNTIME_VERSION = "Runtime-Version:"; //$NON-NLS-1$

    @Override
    public Version getRuntimeVersion(IProject project)
    {
        IFile manifest = project.getFile(PROJECT_MANIFEST);
        if (!manifest.exists())
        {
            return null;
        }
        try (BufferedReader reader =
            new BufferedReader(new InputStreamReader(manifest.getContents(true), StandardCharsets.UTF_8)))
        {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                if (line.startsWith(RUNTIME_VERSION))
                {
                    return Version.create(line.substring(RUNTIME_VERSION.length()));
                }
            }
            return null;
        }
        catch (CoreException | IOException e)
        {
            throw new IllegalStateException("Cannot read " + manifest.getFullPath(), e); //$NON-NLS-1$
        }
    }
}
