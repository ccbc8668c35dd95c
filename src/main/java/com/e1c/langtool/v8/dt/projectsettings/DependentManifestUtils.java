package com.e1c.langtool.v8.dt.projectsettings;

import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * The dependent-project manifest {@code DT-INF/DEPENDENT.PMF}: a project that has it belongs to
 * the translating project it names (for example a project that holds only languages). The file is
 * UTF-8 text with the line {@code Parent-Project: <name of the parent project>}; other lines are
 * ignored.
 */
public final class DependentManifestUtils {
	/**
	 * The path is relative to the project root. For example, project P keeps the manifest at
	 * /P/DT-INF/DEPENDENT.PMF.
	 */
	private static final IPath MANIFEST_PATH = new Path("DT-INF/DEPENDENT.PMF"); //$NON-NLS-1$

	/**
	 * The colon is part of the key, so "Parent-Project:Base" and "Parent-Project: Base" both give
	 * Base.
	 */
	private static final String PARENT_PROJECT = "Parent-Project:"; //$NON-NLS-1$

	/**
	 * @param project the project
	 * @return {@code true} if the project is accessible and has a dependent-project manifest
	 */
	public static boolean checkManifest(IProject project) {
		// Accessibility is checked first, so the file of a closed or missing project is never
		// asked about.
		return project.isAccessible() && project.getFile(MANIFEST_PATH).exists();
	}

	/**
	 * Reads the parent project named in the project's manifest.
	 *
	 * @param project the dependent project
	 * @param monitor the progress monitor, may be {@code null}
	 * @return the parent workspace project (it need not exist)
	 * @throws ManifestException if the manifest cannot be read or names no parent
	 */
	public static IProject readManifest(IProject project, IProgressMonitor monitor) {
		IFile file = project.getFile(MANIFEST_PATH);
		// Passing true reads the file even when it is out of sync with the file system.
		try (InputStream in = file.getContents(true);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Stripping lets an indented key line match too.
				line = line.strip();
				// Only the first key line counts. Any later one is never read.
				if (line.startsWith(PARENT_PROJECT)) {
					String name = line.substring(PARENT_PROJECT.length()).strip();
					// The name must be a single path segment. A name such as "a/b" is refused
					// instead of being resolved as a path.
					if (name.isEmpty() || !Path.ROOT.isValidSegment(name)) {
						throw new ManifestException("Invalid parent project name in " + file.getFullPath()); //$NON-NLS-1$
					}
					// This is only a handle. The named project may not exist in the workspace.
					return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
				}
			}
		} catch (CoreException | IOException e) {
			// Read failures become the unchecked ManifestException, with the original as cause.
			throw new ManifestException("Couldn't read " + file.getFullPath(), e); //$NON-NLS-1$
		}
		// This is reached when no line carries the key, including when the file is empty.
		throw new ManifestException("No parent project in " + file.getFullPath()); //$NON-NLS-1$
	}

	/**
	 * Reads the translating project of the parent project named in the project's manifest.
	 *
	 * @param project the dependent project
	 * @param manager the translating-project manager
	 * @param monitor the progress monitor, may be {@code null}
	 * @return the translating project of the parent
	 * @throws ManifestException if the manifest cannot be read or names no parent
	 */
	public static ITranslatingProject readManifest(IProject project, ITranslatingProjectManager manager,
			IProgressMonitor monitor) {
		return manager.getProject(readManifest(project, monitor));
	}

	/**
	 * Writes the manifest of the target project naming the source project as its parent.
	 *
	 * @param source the parent project
	 * @param target the dependent project that receives the manifest
	 * @param monitor the progress monitor, may be {@code null}
	 * @throws ManifestException if the manifest cannot be written
	 */
	public static void writeManifest(IProject source, IProject target, IProgressMonitor monitor) {
		IFile file = target.getFile(MANIFEST_PATH);
		// The content is one line, e.g. "Parent-Project: Base\n" for a source named Base, and
		// readManifest reads it back.
		byte[] content = (PARENT_PROJECT + ' ' + source.getName() + '\n').getBytes(StandardCharsets.UTF_8);
		try {
			if (file.exists()) {
				// Forced, and no local history is kept of the old content.
				file.setContents(new ByteArrayInputStream(content), true, false, monitor);
			} else {
				// The manifest lies one folder below the project root, so its parent is DT-INF and
				// the cast holds.
				IFolder folder = (IFolder)file.getParent();
				if (!folder.exists()) {
					// DT-INF is created on first write. The target project itself must already
					// exist.
					folder.create(true, true, monitor);
				}
				file.create(new ByteArrayInputStream(content), true, monitor);
			}
		} catch (CoreException e) {
			throw new ManifestException("Couldn't write " + file.getFullPath(), e); //$NON-NLS-1$
		}
	}

	private DependentManifestUtils() {
		throw new IllegalStateException("Utility class"); //$NON-NLS-1$
	}
}
