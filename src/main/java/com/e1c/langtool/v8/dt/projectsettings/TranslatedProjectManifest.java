package com.e1c.langtool.v8.dt.projectsettings;

import com.e1c.langtool.v8.dt.settings.model.V8TranslatedProject;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * Utility class that provide methods for V8Project serialize in runtime
 */
public class TranslatedProjectManifest {
	public static final String FILE_EXTENSION = "tpx";
	public static final String DT_INF_FOLDER = "DT-INF";

	/**
	 * Make URI to project manifest.
	 * 
	 * @param parentFolderUri parent URI
	 * @param projectName     name of project for URI
	 * @return formated URI to project manifest
	 */
	public static URI getUri(URI parentFolderUri, String projectName) {
		// A null or empty name is rejected here because it would give a file name of just ".tpx".
		if (Strings.isNullOrEmpty(projectName)) {
			throw new ManifestException("The given project name can't be null or empty"); //$NON-NLS-1$
		}

		// The manifest path is <parent>/<projectName>.tpx, for example DT-INF/Core.tpx when the
		// project is named Core.
		return parentFolderUri.appendSegment(projectName).appendFileExtension(FILE_EXTENSION);
	}

	/**
	 * Deletes a project manifest from file system.
	 * 
	 * @param project            in witch we delete manifest
	 * @param deleteProjectName  the name of project that need to delete from
	 *                           manifests storage
	 * @param progressMonitor    The progress monitor that using for operation
	 *                           execuing
	 * @throws ManifestException    if operation couldn't be completed.
	 * @throws NullPointerException if the given project is null.
	 */
	public static void delete(IProject project, String deleteProjectName, IProgressMonitor progressMonitor) {
		IFolder folder = project.getFolder(DT_INF_FOLDER);
		delete(folder, deleteProjectName, progressMonitor);
	}

	/**
	 * Deletes a project manifest from file system.
	 * 
	 * @param parentFolder		The folder with manifests
	 * @param projectName The name of project that need to delete from manifests
	 *                    storage
	 * @param progressMonitor	The progress monitor that using for operation execution
	 *
	 * @throws ManifestException    if operation couldn't be completed.
	 * @throws NullPointerException if the given folder is null.
	 */
	public static void delete(IFolder parentFolder, String projectName, IProgressMonitor progressMonitor) {
		if (!parentFolder.isAccessible()) {
			throw new ManifestException("Parent folder is not accessible"); //$NON-NLS-1$
		}

		IFile file = parentFolder.getFile(projectName + "." + FILE_EXTENSION);
		// A missing manifest is an error here, never a silent no-op.
		if (!file.isAccessible()) {
			throw new ManifestException("Configuration file is not accessible");
		}

		try {
			file.delete(true, progressMonitor);
		} catch (CoreException e) {
			throw new ManifestException(e);
		}
	}

	/**
	 * Saves the given collection of V8 projects to the file system.
	 * 
	 * @param parentFolder a parent folder of the specified projects to save, e.g.
	 *                     DT-INF during load
	 * @param v8Projects   the given collection of projects.
	 * @throws ManifestException    if operation couldn't be completed.
	 * @throws NullPointerException if the parent folder or v8Projects is null.
	 */
	public static void saveAll(IFolder parentFolder, Collection<V8TranslatedProject> v8Projects) {
		// A platform resource URI is built from the workspace full path, and save() writes to
		// exactly that URI.
		URI parentFolderUri = URI.createPlatformResourceURI(parentFolder.getFullPath().toString(), true);
		for (V8TranslatedProject v8Project : v8Projects) {
			URI uri = getUri(parentFolderUri, v8Project.getName());
			try {
				save(uri, v8Project);
			} catch (IOException e) {
				throw new ManifestException("Couldn't save the given project: " + v8Project.getName(), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Saves collection of project manifest to the file system according to the
	 * given project name.
	 * 
	 * @param project    configuration V8 project
	 * @param v8projects the given projects to save under their names
	 * @param monitor    monitor for notify about progress save operation
	 * @throws ManifestException    if operation couldn't be completed.
	 * @throws NullPointerException if the given project is null.
	 */
	public static void saveAll(IProject project, Collection<V8TranslatedProject> v8projects, IProgressMonitor monitor) {
		v8projects.forEach((v8Project) -> save(project, v8Project, monitor));
	}

	/**
	 * Saves the given V8 project to the file system according to the given project
	 * name.
	 * 
	 * @param project   configuration V8 project
	 * @param v8project the given project to save under the given name
	 * @param monitor   monitor for notify about progress save operation
	 * @throws ManifestException    if operation couldn't be completed.
	 * @throws NullPointerException if the given project is null.
	 */
	public static void save(IProject project, V8TranslatedProject v8project, IProgressMonitor monitor) {
		IFolder parentFolder = project.getFolder(DT_INF_FOLDER);
		// The DT-INF folder is created only when it is missing. Passing force=false makes creation
		// fail if an unsynchronized folder with that name already exists on disk.
		if (!parentFolder.exists()) {
			try {
				parentFolder.create(false, true, monitor);
			} catch (CoreException e) {
				throw new ManifestException("Couldn't create DT-INF folder for: " + project.getName(), e); //$NON-NLS-1$
			}
		}

		URI parentFolderUri = URI.createPlatformResourceURI(parentFolder.getFullPath().toString(), true);
		URI uri = getUri(parentFolderUri, v8project.getName());
		try {
			save(uri, v8project);
		} catch (IOException e) {
			throw new ManifestException("Couldn't save the given project: " + v8project.getName(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Saves the given V8 project to the resource from the given URI.
	 * 
	 * @param uri                the given file path
	 * @param translatedProject the given project to save
	 * @throws IOException if operation couldn't be completed.
	 */
	public static void save(URI uri, V8TranslatedProject translatedProject) throws IOException {
		var resource = (XMLResource) translatedProject.eResource();
		final Map<String, String> options = new HashMap<>();
		options.put(XMLResource.OPTION_ENCODING, "UTF-8");
		if (resource != null) {
			// The project's resource is moved to the target URI, but the file at its previous
			// location is not deleted.
			if (!uri.equals(resource.getURI())) {
				resource.setURI(uri);
			}
		} else {
			// A project with no resource gets a fresh one at the URI, and adding it makes that
			// resource its owner.
			resource = new XMLResourceImpl(uri);
			resource.getContents().add(translatedProject);
		}

		// The metadata is stored in the default save options, so it affects every later save of
		// this resource as well.
		resource.getDefaultSaveOptions().put(XMLResource.OPTION_EXTENDED_META_DATA, new MdExtendedMetaData());

		resource.save(options);
	}

	/**
	 * Loads V8 project from a specified file.
	 * 
	 * @param uri        - N-th file from DT-INF;
	 * @return NotNull instance of {@link V8TranslatedProject}.
	 * @throws ManifestException    if the given project file has invalid format.
	 * @throws NullPointerException if the given file is null.
	 */
	public static V8TranslatedProject load(URI uri) {
		V8TranslatedProject translatedProject = null;
		XMLResource resource = null;
		final ResourceSet resourceSet = new ResourceSetImpl();
		final Map<Object, Object> options = new HashMap<>();
		options.put(XMLResource.OPTION_ENCODING, "UTF-8");
		options.put(XMLResource.OPTION_EXTENDED_META_DATA, new MdExtendedMetaData());
		resourceSet.getLoadOptions().putAll(options);

		try {
			resource = (XMLResource) resourceSet.getResource(uri, true);
			// Only the first root is used. A file that is not well-formed, is empty or has a root
			// of a wrong type becomes a ManifestException.
			translatedProject = (V8TranslatedProject) resource.getContents().get(0);
		} catch (ClassCastException | IndexOutOfBoundsException | WrappedException e) {
			throw new ManifestException("The given resource has invalid format", e); //$NON-NLS-1$
		}

		return translatedProject;
	}

	/**
	 * Loads all V8 project manifests from a given project if its DT-INF folder is
	 * accessible.
	 * 
	 * @param project - from witch we need to load project manifests
	 * @return List of V8 project manifests or an empty list.
	 */
	public static List<V8TranslatedProject> loadAllIfAccessible(IProject project) {
		IFolder parent = project.getFolder(DT_INF_FOLDER);
		if (parent.isAccessible()) {
			return loadAll(parent);
		} else {
			// The returned empty list is immutable, unlike the list returned by loadAll.
			return Collections.emptyList();
		}
	}

	/**
	 * Loads all V8 project manifests from a given project.
	 * 
	 * @param project - from witch we need to load project manifests
	 * @return List of V8 project manifests in DT-INF folder.
	 * @throws ManifestException    if project DT-INF folder is not accessible.
	 * @throws NullPointerException if the given project is null.
	 */
	public static List<V8TranslatedProject> loadAll(IProject project) {
		IFolder parentFolder = project.getFolder(DT_INF_FOLDER);
		return loadAll(parentFolder);
	}

	/**
	 * Loads all V8 project manifests from a given DT-INF folder.
	 * 
	 * @param dtInfFolder - the given DT-INF folder.
	 * @return List of V8 project manifests.
	 * @throws ManifestException    if dtInfFolder is not accessible.
	 * @throws NullPointerException if the given folder is null.
	 */
	public static List<V8TranslatedProject> loadAll(IFolder dtInfFolder) {
		if (!dtInfFolder.isAccessible()) {
			throw new ManifestException("DT-INF folder must be accessible"); //$NON-NLS-1$
		}

		IResource[] members = null;
		try {
			members = dtInfFolder.members();
		} catch (CoreException e) {
			// A listing failure is reported like an inaccessible folder, and the cause is not
			// attached.
			throw new ManifestException("DT-INF folder must be accessible"); //$NON-NLS-1$
		}
		final List<V8TranslatedProject> v8Projects = new ArrayList<>();
		for (IResource resource : members) {
			// Only accessible files whose extension is exactly "tpx" (case-sensitive) are loaded;
			// folders and other files are skipped.
			var fileExtension = resource.getFileExtension();
			if (resource instanceof IFile && resource.isAccessible() && fileExtension != null
					&& fileExtension.equals(FILE_EXTENSION)) {
				URI uri = URI.createPlatformResourceURI(resource.getFullPath().toString(), true);
				V8TranslatedProject v8Project = load(uri);
				v8Projects.add(v8Project);
			}
		}

		return v8Projects;
	}

	/**
	 * Instantiates a new V8 project manifest
	 */
	private TranslatedProjectManifest() {
		throw new IllegalStateException("Utility class"); //$NON-NLS-1$
	}
}
