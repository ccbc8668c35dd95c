/*
 * Lazily builds and caches the translation languages and translated projects of one Eclipse
 * project, read from manifest files in that project and in any accessible workspace project whose
 * dependent manifest names it as source. The cached getters return a value under the read lock,
 * else take the write lock, check again and compute it. readProjectManifestFile fills allLanguages
 * and v8TranslatedProjects together and clears the caches derived from them. A workspace listener,
 * registered on each manifest read, clears all caches on another thread when a project delta
 * touches the languages folder or DT-INF, so the next getter call reads the manifests again.
 */
package com.e1c.langtool.v8.dt.internal.platform;

import com._1c.g5.modeling.xml.AbstractXmlResource;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.platform.TranslationOption;
import com.e1c.langtool.sync.SynchronizableProject;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.e1c.langtool.v8.dt.lang.model.TranslateLanguageFactory;
import com.e1c.langtool.v8.dt.lang.model.V8TranslateLanguage;
import com.e1c.langtool.v8.dt.lang.model.util.LanguageUtil;
import com.e1c.langtool.v8.dt.platform.AbstractTranslateV8Project;
import com.e1c.langtool.v8.dt.platform.ITranslatedConfigurationProject;
import com.e1c.langtool.v8.dt.platform.ITranslatingConfigurationProject;
import com.e1c.langtool.v8.dt.projectsettings.DependentManifestUtils;
import com.e1c.langtool.v8.dt.projectsettings.ManifestException;
import com.e1c.langtool.v8.dt.projectsettings.TranslateLanguageConstants;
import com.e1c.langtool.v8.dt.projectsettings.TranslateLanguageManifest;
import com.e1c.langtool.v8.dt.projectsettings.TranslatedProjectManifest;
import com.e1c.langtool.v8.dt.settings.model.V8TranslatedProject;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * @see ITranslatingConfigurationProject
 * @see SynchronizableProject
 */
public class TranslatingConfigurationProject extends AbstractTranslateV8Project
	implements ITranslatingConfigurationProject, SynchronizableProject
{

	/**
	 * Path form of the DT-INF folder name, so the listener can look the folder up inside a project
	 * delta.
	 */
	private static final IPath PATH_DT_INF_FOLDER = new Path(TranslatedProjectManifest.DT_INF_FOLDER);

	@Inject
	private IConfigurationProvider configurationProvider;

	@Inject
	private Provider<ResourceSetImpl> resourceSetProvider;

	/**
	 * One listener instance for the object's lifetime; Eclipse ignores adding a listener that is
	 * already registered, so repeated manifest reads do not stack registrations.
	 */
	private final IResourceChangeListener projectManifestChangeListener = new ProjectManifestChangeListener();

	/**
	 * Guards all five caches: each is filled or cleared only while the write lock is held.
	 */
	private final ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Null means not yet computed or reset; once set it is an immutable list.
	 */
	private volatile List<TranslateLanguage> modelLanguages;

	/**
	 * Languages of this project plus those of its dependent projects, sorted by name; duplicates
	 * across projects are kept.
	 */
	private volatile List<TranslateLanguage> allLanguages;

	/**
	 * Settings entries from this project's translated project manifest, sorted by name.
	 */
	private volatile List<V8TranslatedProject> v8TranslatedProjects;

	/**
	 * Wrappers built from v8TranslatedProjects; cleared whenever the manifests are read again.
	 */
	private volatile List<ITranslatedProject> translatedProjects;

	private volatile TranslateLanguage defaultLanguage;

	public TranslatingConfigurationProject(IProject project)
	{
		super(project);
	}

	@Override
	public List<TranslateLanguage> getModelLanguages()
	{
		// The read lock is released before the write lock is taken, since a ReentrantReadWriteLock
		// cannot upgrade a held read lock and would deadlock.
		lock.readLock().lock();
		try
		{
			if (modelLanguages != null)
				return modelLanguages;
		}
		finally
		{
			lock.readLock().unlock();
		}

		lock.writeLock().lock();
		try
		{
			// Checked again because another thread may have filled the cache between the two
			// locks.
			if (modelLanguages == null)
			{
				List<TranslateLanguage> languageList = new ArrayList<>();
				// Calling this under the write lock works because the write holder may also take
				// the read lock.
				for (TranslateLanguage language : getInterfaceLanguages())
				{
					// Only MODEL_AND_INTERFACE languages are model languages; a language with any
					// other option is skipped.
					if (language.getOption().equals(TranslationOption.MODEL_AND_INTERFACE))
					{
						languageList.add(language);
					}
				}

				modelLanguages = List.copyOf(languageList);
			}
			return modelLanguages;
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	@Override
	public List<TranslateLanguage> getInterfaceLanguages()
	{
		lock.readLock().lock();
		try
		{
			if (allLanguages != null)
				return allLanguages;
		}
		finally
		{
			lock.readLock().unlock();
		}

		lock.writeLock().lock();
		try
		{
			if (allLanguages == null)
			{
				// Fills allLanguages and v8TranslatedProjects and clears the derived caches.
				readProjectManifestFile();
			}
			return allLanguages;
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	public List<ITranslatedProject> getTranslatedProjects()
	{
		lock.readLock().lock();
		try
		{
			if (translatedProjects != null)
				return translatedProjects;
		}
		finally
		{
			lock.readLock().unlock();
		}

		lock.writeLock().lock();
		try
		{

			if (translatedProjects == null)
			{
				// Reading the manifests also clears modelLanguages and defaultLanguage, so they
				// are rebuilt on their next call.
				if (v8TranslatedProjects == null)
				{
					readProjectManifestFile();
				}

				synchronized (this)
				{
					translatedProjects = v8TranslatedProjects.stream().map(settingsProject -> {
						// The settings name gives a workspace project handle, whether or not such
						// a project exists.
						IProject oldProject = ResourcesPlugin.getWorkspace().getRoot()
							.getProject(settingsProject.getName());
						ITranslatedConfigurationProject project = new TranslatedConfigurationProject(oldProject,
							settingsProject, this);
						// Created with new, so its injected fields are filled through the plugin's
						// Guice injector.
						DtPlugin.getDefault().getInjector().injectMembers(project);
						return project;
					}).collect(Collectors.toList());
				}
			}
			return translatedProjects;
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	@Override
	public TranslateLanguage getDefaultLanguage()
	{
		lock.readLock().lock();
		try
		{
			if (defaultLanguage != null)
				return defaultLanguage;
		}
		finally
		{
			lock.readLock().unlock();
		}

		lock.writeLock().lock();
		try
		{
			if (defaultLanguage == null)
			{
				Language language;
				// Without a configuration from the provider, the default language is read straight
				// from Configuration.mdo.
				if (getConfiguration() == null)
				{
					language = loadFromConfiguration();
				}
				else
				{
					language = getConfiguration().getDefaultLanguage();
				}
				// A language matching one of the interface languages wins; otherwise a new
				// MODEL_AND_INTERFACE language copied from the configuration is used. If no
				// language is found at all, the cache stays null and the next call tries again.
				defaultLanguage = getDefaultLanguageFromSettings(language);
				if (defaultLanguage == null && language != null)
				{
					V8TranslateLanguage v8Lang =
						TranslateLanguageFactory.eINSTANCE.createV8TranslateLanguage();
					v8Lang.setOption(TranslationOption.MODEL_AND_INTERFACE);
					LanguageUtil.copyLanguageContent(language, v8Lang);
					defaultLanguage = v8Lang;
				}
			}
			return defaultLanguage;
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	@Override
	public Configuration getConfiguration()
	{
		return configurationProvider.getConfiguration(getProject());
	}

	@Override
	public boolean isTranslating()
	{
		// May trigger the first manifest read and so register the listener.
		return !getInterfaceLanguages().isEmpty();
	}

	@Override
	public void dispose()
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Removed first so no event can start a reset while the object is being disposed.
		workspace.removeResourceChangeListener(projectManifestChangeListener);
		resetProjectManifest();
		super.dispose();
	}

	private TranslateLanguage getDefaultLanguageFromSettings(Language defaultLanguage)
	{
		// A language that already is a TranslateLanguage is returned as is, without a search.
		if (defaultLanguage instanceof TranslateLanguage)
		{
			return (TranslateLanguage)defaultLanguage;
		}
		if (defaultLanguage == null)
		{
			return null;
		}
		for (TranslateLanguage language : getInterfaceLanguages())
		{
			// Both UUID and language code must match; the same UUID with a different code is no
			// match.
			if (defaultLanguage.getUuid().equals(language.getUuid())
					&& defaultLanguage.getLanguageCode().equals(language.getLanguageCode()))
			{
				return language;
			}
		}
		return null;
	}

	private void readProjectManifestFile()
	{
		// Derived caches are cleared so they are rebuilt from the new data instead of the old.
		modelLanguages = null;
		defaultLanguage = null;
		translatedProjects = null;

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Called each time the manifests are read, always under the write lock, and before they
		// are read, so a change made while they are read resets them again.
		// resetProjectManifest removes the listener again, so a reload re-registers the same
		// listener instance.
		workspace.addResourceChangeListener(projectManifestChangeListener);

		// These lists are extended and sorted in place below.
		List<V8TranslateLanguage> loadedLanguages =
			TranslateLanguageManifest.loadAllIfAccessible(getProject());
		List<V8TranslatedProject> loadedProjects =
			TranslatedProjectManifest.loadAllIfAccessible(getProject());

		// Each accessible workspace project other than this one is checked; its languages are
		// added only if its dependent manifest names this project.
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
		{
			if (project.isAccessible() && !project.equals(getProject())
					&& checkProjectAsDependent(project))
			{
				loadedLanguages.addAll(readLanguagesFromExternalProject(project));
			}
		}

		// Sorted with case-sensitive String.compareTo, so "English" comes before "english".
		Collections.sort(loadedLanguages, (l1, l2) -> l1.getName().compareTo(l2.getName()));
		Collections.sort(loadedProjects, (p1, p2) -> p1.getName().compareTo(p2.getName()));

		// Callers get immutable copies, so the in-place sorting above cannot reach them.
		allLanguages = List.copyOf(loadedLanguages);
		v8TranslatedProjects = List.copyOf(loadedProjects);
	}

	private void resetProjectManifest()
	{
		// Runs on the listener's pool thread and from dispose; the write lock keeps it from
		// clearing caches while a getter is filling them.
		lock.writeLock().lock();
		try
		{

			modelLanguages = null;
			defaultLanguage = null;
			translatedProjects = null;

			allLanguages = null;
			v8TranslatedProjects = null;

			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// Until a getter reads the manifests again, no more resets are triggered.
			workspace.removeResourceChangeListener(projectManifestChangeListener);
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	private boolean checkProjectAsDependent(IProject project)
	{
		// A project counts as dependent only if its manifest exists, reads without error and names
		// this project as source; a read error is logged and gives false.
		if (DependentManifestUtils.checkManifest(project))
		{
			try
			{
				IProject sourceProject =
					DependentManifestUtils.readManifest(project, new NullProgressMonitor());
				if (!sourceProject.equals(getProject()))
				{
					return false;
				}
				return true;
			}
			catch (ManifestException e)
			{
				DtPlugin.logError(e);
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * A failing external manifest is logged and contributes no languages, so the rest of the load
	 * goes on.
	 */
	private Collection<V8TranslateLanguage> readLanguagesFromExternalProject(IProject project)
	{
		try
		{
			return TranslateLanguageManifest.loadAllIfAccessible(project);
		}
		catch (ManifestException e)
		{
			DtPlugin.logError(e);
			return Collections.emptyList();
		}
	}

	private Language loadFromConfiguration()
	{
		// A fresh resource set per call, so the parsed file is not shared with other resources.
		ResourceSet resourceSet = resourceSetProvider.get();
		IFile file = getProject().getFile("src/Configuration/Configuration.mdo");
		if (file.exists())
		{
			URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
			Resource resource = resourceSet.getResource(uri, true);
			if (!resource.getContents().isEmpty())
			{
				if (resource instanceof AbstractXmlResource)
				{
					((AbstractXmlResource)resource).setLinker(null);
				}
				EObject obj = resource.getContents().get(0);
				// If the reference stays an unresolved proxy, the name in its URI fragment is
				// matched against the configuration's languages.
				Object language = obj.eGet(MdClassPackage.Literals.CONFIGURATION__DEFAULT_LANGUAGE, true);
				if (language instanceof Language)
				{
					if (((Language)language).eIsProxy())
					{
						// For example a fragment "x::Language.English" gives the name "English",
						// which is then looked up by name.
						String fragment = EcoreUtil.getURI((Language)language).fragment();
						String defaultLanguageName = extractLanguageNameFromUriFragment(fragment);
						EList<Language> languages = (EList<Language>)obj
							.eGet(MdClassPackage.Literals.CONFIGURATION__LANGUAGES, true);
						for (Language lang : languages)
						{
							if (lang.getName().equals(defaultLanguageName))
								return lang;
						}
						// No language with that name means no default language.
						return null;
					}
					return (Language)language;
				}
			}
		}
		return null;
	}

	private String extractLanguageNameFromUriFragment(String fragment)
	{
		String preffix = "::Language."; //$NON-NLS-1$
		int index = fragment.indexOf(preffix);
		// The prefix must be present and followed by at least one character; "x::Language." gives
		// null.
		if (index > -1 && fragment.length() > index + preffix.length())
		{
			return fragment.substring(index + preffix.length());
		}
		return null;
	}

	private class ProjectManifestChangeListener implements IResourceChangeListener
	{
		@Override
		public void resourceChanged(IResourceChangeEvent event)
		{
			// Only POST_CHANGE events that carry a delta can affect the manifests.
			if (event == null || event.getType() != IResourceChangeEvent.POST_CHANGE
				|| event.getDelta() == null)
				return;

			// Children of the workspace root delta are project deltas.
			for (IResourceDelta delta : event.getDelta().getAffectedChildren())
			{
				// A delta of this project or of another one (a dependent project's manifests are
				// also read) that touches the languages source folder or DT-INF causes a reset.
				if (!(delta.getResource() instanceof IProject)
						|| (delta.findMember(TranslateLanguageConstants.FOLDER_PATH_SRC_LANGUAGES) == null
								&& delta.findMember(PATH_DT_INF_FOLDER) == null))
				{
					continue;
				}

				// The reset runs on another thread, so the notification returns without waiting
				// for the write lock.
				CompletableFuture.runAsync(() -> resetProjectManifest());
				// One reset clears every cache, so later matching projects in the same event need
				// no more.
				break;
			}
		}
	}
}
