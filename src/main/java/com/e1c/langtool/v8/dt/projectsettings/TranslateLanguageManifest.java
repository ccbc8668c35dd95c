package com.e1c.langtool.v8.dt.projectsettings;

import com._1c.g5.v8.dt.common.FileUtil;
import com.e1c.langtool.v8.dt.lang.model.V8TranslateLanguage;
import com.google.common.hash.HashFunction;
import com.google.common.hash.HashingOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

public final class TranslateLanguageManifest {

	/**
	 * Makes URI from file.
	 * 
	 * @param file - File
	 * @return URI by this file
	 * @throws NullPointerException if the given file is null.
	 */
	public static URI getUri(IFile file) {
		return URI.createPlatformResourceURI(file.getFullPath().toString(), true);
	}

	/**
	 * Get file object by project and language object
	 * 
	 * @param project  The project
	 * @param language The language
	 * @return The language file Object
	 */
	public static IFile getFile(IProject project, V8TranslateLanguage language) {
		final String languageName = language.getName();
		// The path is languages/<name>/<name>.tlx. getFile only builds a handle, so the file may
		// not exist yet.
		final IPath path = TranslateLanguageConstants.FOLDER_PATH_SRC_LANGUAGES.append(languageName)
				.append(languageName).addFileExtension("tlx"); //$NON-NLS-1$
		return project.getFile(path);
	}

	/**
	 * Deletes language configuration file from file system.
	 * 
	 * @param lanuguageFile  - language configuration file
	 * @param progressMonitor- the given progress monitor
	 * @throws ManifestException if operation couldn't be completed.
	 * @throws NullPointerException if the given lanuguageFile is null.
	 */
	public static void delete(IFile lanuguageFile, IProgressMonitor progressMonitor) {
		// A missing file is reported as a ManifestException, never silently ignored.
		if (!lanuguageFile.isAccessible()) {
			throw new ManifestException("File to delete is not accessible"); //$NON-NLS-1$
		}

		try {
			lanuguageFile.delete(true, progressMonitor);
		} catch (CoreException e) {
			throw new ManifestException(e);
		}
	}

	/**
	 * Deletes a language file from project by language name.
	 * 
	 * @param project         - configuration project.
	 * @param languageName    - name of language to delete.
	 * @param progressMonitor - the given progress monitor.
	 * @throws ManifestException if operation couldn't be completed.
	 * @throws NullPointerException if the given project is null.
	 */
	public static void delete(IProject project, String languageName, IProgressMonitor progressMonitor) {
		final IFolder folder = project.getFolder(TranslateLanguageConstants.FOLDER_PATH_SRC_LANGUAGES);
		delete(folder, languageName, progressMonitor);
	}

	/**
	 * Deletes a language file by language name.
	 * 
	 * @param parentFolder   - the given folder.
	 * @param languageName   - name of language to delete.
	 * @param progressMonitor- the given progress monitor.
	 * @throws ManifestException if operation couldn't be completed.
	 * @throws NullPointerException if the given folder is null.
	 */
	public static void delete(IFolder parentFolder, String languageName, IProgressMonitor progressMonitor) {
		if (!parentFolder.isAccessible()) {
			throw new ManifestException("Parent folder must be accessible for '" + languageName + "' language"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		final IFolder languageFolder = parentFolder.getFolder(languageName);
		if (!languageFolder.isAccessible()) {
			throw new ManifestException("Language folder must be accessible for '" + languageName + "' language"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// The file name repeats the folder name, so language "en" lives at en/en.tlx under the
		// languages folder.
		var fileName = languageName + ".tlx"; //$NON-NLS-1$
		final IFile file = languageFolder.getFile(fileName);

		delete(file, progressMonitor);

		try {
			// The language folder is cleaned first so that, if it was the last one, the parent
			// becomes empty and is removed as well.
			FileUtil.cleanFolderIfEmpty(languageFolder);
			FileUtil.cleanFolderIfEmpty(parentFolder);
		} catch (CoreException e) {
			throw new ManifestException(e);
		}
	}

	/**
	 * Saves the given collection of languages to the file system.
	 * 
	 * @param parentFolder- a folder whose project receives the specified languages
	 * @param languages   - the given collection of languages.
	 * @throws ManifestException if operation couldn't be completed.
	 * @throws NullPointerException if the parent folder or languages is null.
	 */
	public static void saveAll(final IFolder parentFolder, final Collection<V8TranslateLanguage> languages) {
		for (final V8TranslateLanguage language : languages) {
			final IFile file = getFile(parentFolder.getProject(), language);
			// No hash function is given, so no signature is computed and the returned value is
			// ignored.
			save(file, language, null, new NullProgressMonitor());
		}
	}

	/**
	 * Saves the given language to file system.
	 * 
	 * @param file     - file to save;
	 * @param translateLanguage - the given language to save.
	 * @param hashFunction        to compute the final language signature, may be null.
	 * @param monitor  - progress monitor to notify about saving process.
	 * @return the final language signature, or null if no hash function is given.
	 * @throws ManifestException If something wrong with language file saving.
	 * @throws NullPointerException if the given file or translateLanguage is null.
	 */
	public static byte[] save(final IFile file, V8TranslateLanguage translateLanguage, final HashFunction hashFunction,
			final IProgressMonitor monitor) {
		var resource = (XMLResource) translateLanguage.eResource();

		// Holds only the cipher and encoding entries, so the initial capacity is 2.
		final Map<Object, Object> options = new HashMap<>(2);
		SignatureComputer signatureComputer = null;
		if (hashFunction != null) {
			signatureComputer = new SignatureComputer(hashFunction);
			options.put(XMLResource.OPTION_CIPHER, signatureComputer);
		}
		options.put(XMLResource.OPTION_ENCODING, StandardCharsets.UTF_8.name());

		URI uri = getUri(file);
		IFile oldFile = null;
		if (resource != null) {
			URI oldUri = resource.getURI();
			// A language that was loaded from, or saved to, another path is moved: its resource is
			// pointed at the new file, and the old file is deleted only after the new one is
			// written.
			if (!uri.equals(oldUri)) {
				resource.setURI(uri);
				// remember the file at the previous location to remove it after saving
				IPath path = new org.eclipse.core.runtime.Path(oldUri.toPlatformString(true));
				oldFile = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
			}
		} else {
			// A language with no resource gets a fresh one at the target URI; adding it to the
			// contents makes that resource its owner.
			resource = new XMLResourceImpl(uri);
			resource.getContents().add(translateLanguage);
		}

		// The extended metadata is put into the resource's default save options, so it also
		// applies to later saves of this resource that pass no options of their own.
		resource.getDefaultSaveOptions().put(XMLResource.OPTION_EXTENDED_META_DATA, new MdExtendedMetaData());

		try (var outputStream = new ByteArrayOutputStream()) {
			// The model is serialized to memory first, so the workspace file is written in one
			// setContents or create call and is never left half written if serialization fails.
			resource.save(outputStream, options);
			try (var is = new ByteArrayInputStream(outputStream.toByteArray())) {
				if (file.exists()) {
					file.setContents(is, true, true, monitor);
				} else {
					FileUtil.createParentFolders(file);
					file.create(is, true, monitor);
				}
				// The old file is deleted only after the new content is stored, so a failed write
				// never loses the only copy.
				if (oldFile != null && oldFile.exists()) {
					oldFile.delete(true, monitor);
					// Removes the old language folder if it is now empty; the shared languages
					// folder above it is left alone.
					FileUtil.cleanFolderIfEmpty(oldFile.getParent());
				}
			}
			// The signature covers the bytes written through the cipher stream during this save;
			// it is null when no hash function was given.
			return signatureComputer != null ? signatureComputer.signature() : null;
		} catch (CoreException | IOException e) {
			throw new ManifestException("Couldn't save the given language to file", e); //$NON-NLS-1$
		}
	}

	/**
	 * Saves collection of language to file system.
	 * 
	 * @param project  - configuration project;
	 * @param languages   - the given languages.
	 * @param monitor  - monitor for notify about progress save operation.
	 * @throws ManifestException if operation couldn't be completed.
	 * @throws NullPointerException if the given project is null.
	 */
	public static void saveAll(final IProject project, final Collection<V8TranslateLanguage> languages,
			final IProgressMonitor monitor) {
		languages.forEach((lang) -> save(project, lang, monitor));
	}

	/**
	 * Saves the given language to file system.
	 * 
	 * @param project  - configuration project;
	 * @param translateLanguage - the given language to save.
	 * @param monitor  - monitor for notify about progress save operation.
	 * @throws ManifestException        if operation couldn't be completed.
	 * @throws NullPointerException if the given project is null.
	 */
	public static void save(final IProject project, V8TranslateLanguage translateLanguage,
			final IProgressMonitor monitor) {
		final IFile file = getFile(project, translateLanguage);
		save(file, translateLanguage, null, monitor);
	}

	/**
	 * Loads a translate language object from a specified file.
	 * 
	 * @param file    - language file;
	 * @return NotNull instance of {@link V8TranslateLanguage}.
	 * @throws ManifestException if the given language file has invalid format.
	 * @throws NullPointerException if the given file is null.
	 */
	public static V8TranslateLanguage load(final IFile file) {
		V8TranslateLanguage translateLanguage = null;
		XMLResource resource = null;
		final ResourceSet resourceSet = new ResourceSetImpl();
		final Map<Object, Object> options = new HashMap<>();
		options.put(XMLResource.OPTION_ENCODING, StandardCharsets.UTF_8.name());
		options.put(XMLResource.OPTION_EXTENDED_META_DATA, new MdExtendedMetaData());
		resourceSet.getLoadOptions().putAll(options);

		URI uri = getUri(file);
		try {
			// Each call uses a new ResourceSet, so languages loaded separately never share a
			// resource.
			resource = (XMLResource) resourceSet.getResource(uri, true);
			// Only the first root object is read. A file that is not well-formed, is empty or whose
			// first root is not a language fails with a ManifestException.
			translateLanguage = (V8TranslateLanguage) resource.getContents().get(0);
		} catch (ClassCastException | IndexOutOfBoundsException | WrappedException e) {
			throw new ManifestException("The given resource has invalid format", e); //$NON-NLS-1$
		}

		return translateLanguage;
	}

	/**
	 * Loads all languages from a given project if the project and its languages
	 * folder are accessible.
	 * 
	 * @param project - configuration project;
	 * @return List of all languages from a given project or an empty list
	 *         otherwise.
	 * @throws NullPointerException if the given project is null.
	 */
	public static List<V8TranslateLanguage> loadAllIfAccessible(final IProject project) {
		// An inaccessible project or a missing languages folder gives an empty, modifiable list
		// instead of an exception.
		if (!project.isAccessible()) {
			return new ArrayList<>();
		}
		final IFolder parentFolder = project.getFolder(TranslateLanguageConstants.FOLDER_PATH_SRC_LANGUAGES);
		if (parentFolder.isAccessible()) {
			return loadAll(project);
		}
		return new ArrayList<>();
	}

	/**
	 * Loads all languages from a given project.
	 * 
	 * @param project - configuration project;
	 * @return List of languages located in the languages folder.
	 * @throws ManifestException    if the languages folder is not accessible.
	 * @throws NullPointerException if the given project is null.
	 */
	public static List<V8TranslateLanguage> loadAll(final IProject project) {
		IFolder parentFolder = project.getFolder(TranslateLanguageConstants.FOLDER_PATH_SRC_LANGUAGES);
		return loadAll(parentFolder);
	}

	/**
	 * Loads all languages from a given folder, one language per subfolder.
	 * 
	 * @param dtInfFolder - the languages folder.
	 * @return List of languages.
	 * @throws ManifestException    if dtInfFolder is not accessible.
	 * @throws NullPointerException if the given folder is null.
	 */
	public static List<V8TranslateLanguage> loadAll(final IFolder dtInfFolder) {
		if (!dtInfFolder.isAccessible()) {
			throw new ManifestException("DT-INF folder must be accessible"); //$NON-NLS-1$
		}

		// A failure to list the folder is reported with the same message as an inaccessible
		// folder, and the cause is dropped.
		IResource[] members = null;
		try {
			members = dtInfFolder.members();
		} catch (CoreException e) {
			throw new ManifestException("DT-INF folder must be accessible"); //$NON-NLS-1$
		}
		final List<V8TranslateLanguage> languages = new ArrayList<>();
		for (final IResource resource : members) {
			if (resource instanceof IFolder) {
				final IPath path = new org.eclipse.core.runtime.Path(resource.getName());
				final IFile file = ((IFolder)resource).getFile(path.addFileExtension("tlx")); //$NON-NLS-1$
				// The check uses the local file system rather than the workspace, so a file
				// created outside Eclipse and not yet refreshed is still loaded. Subfolders
				// without a matching .tlx file are skipped.
				if (Files.exists(file.getLocation().toPath())) {
					final V8TranslateLanguage lang = load(file);
					languages.add(lang);
				}
			}
		}
		return languages;
	}

	/**
	 * Instantiates a new translate language manifest
	 */
	private TranslateLanguageManifest() {
		throw new IllegalStateException("It's utility class"); //$NON-NLS-1$
	}

	// This class computes HashingOutputStream when we encrypt an output stream, and
	// receive it to let caller to get
	// the computed hash.
	// decrypt method is not intended to be supported.
	private static class SignatureComputer implements URIConverter.Cipher {
		private final HashFunction hashFunction;
		private HashingOutputStream hashingOutputStream;

		public SignatureComputer(final HashFunction hashFunction) {
			super();
			this.hashFunction = hashFunction;
		}

		@Override
		public OutputStream encrypt(final OutputStream outputStream) throws Exception {
			hashingOutputStream = new HashingOutputStream(hashFunction, outputStream);
			return hashingOutputStream;
		}

		@Override
		public void finish(final OutputStream outputStream) throws Exception {
			// do nothing here
		}

		@Override
		public InputStream decrypt(final InputStream inputStream) throws Exception {
			throw new UnsupportedOperationException();
		}

		@Override
		public void finish(final InputStream inputStream) throws Exception {
			throw new UnsupportedOperationException();
		}

		/**
		 * This must be called only after encrypt has run, because the stream is null until then.
		 * Guava allows hash() to be called once per stream.
		 */
		byte[] signature() {
			return hashingOutputStream.hash().asBytes();
		}

	}
}
