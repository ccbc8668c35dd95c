/*
 * Keeps one CamelCase interface provider per workspace project, creating it on first request, and
 * keeps providers in step with workspace edits. The lifecycle init marks a project started and
 * registers one shared resource-change listener, first resetting provider data on a clean import
 * or a new project; the lifecycle dispose stops and drops the provider, and removes the listener
 * once no started project remains. The listener sorts content changes: edits to mdo, bsl and form
 * files are queued per project in a concurrent map and drained by a delayed background job that
 * invalidates each file in its provider. Edits to dictionary and translation files, and project
 * close or delete, dispose the affected project's provider data as a whole.
 */
package com.e1c.langtool.v8.dt.internal.camelcase;

import com._1c.g5.v8.dt.core.lifecycle.ProjectContext;
import com._1c.g5.v8.dt.core.lifecycle.ProjectStartType;
import com._1c.g5.v8.dt.lifecycle.LifecycleParticipant;
import com._1c.g5.v8.dt.lifecycle.LifecyclePhase;
import com._1c.g5.v8.dt.lifecycle.LifecycleService;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.v8.dt.camelcase.ICamelCaseInterfaceProvider;
import com.e1c.langtool.v8.dt.camelcase.ICamelCaseManager;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.annotation.NonNull;

/**
 * Менеджер для управления CamelCase провайдерами для различных проектов
 * Инкапсулирует логику получения данных CamelCase
 */
@Singleton
@LifecycleService(name = "CamelCaseManager")
public class CamelCaseManager implements ICamelCaseManager {

	/**
	 * Source-file extensions whose content edits are queued for per-file invalidation.
	 */
	private static final String FILE_EXTENSION_MDO = "mdo"; //$NON-NLS-1$
	private static final String FILE_EXTENSION_BSL = "bsl"; //$NON-NLS-1$
	private static final String FILE_EXTENSION_FORM = "form"; //$NON-NLS-1$
	/**
	 * Dictionary and translation extensions; a content edit to one of these disposes the data of
	 * the translating project it is linked to.
	 */
	private static final String FILE_EXTENSION_TRANS = "trans"; //$NON-NLS-1$
	private static final String FILE_EXTENSION_LSTR = "lstr"; //$NON-NLS-1$
	private static final String FILE_EXTENSION_NSTR = "nstr"; //$NON-NLS-1$
	private static final String FILE_EXTENSION_DICT = "dict"; //$NON-NLS-1$
	private static final String FILE_EXTENSION_LSDICT = "lsdict"; //$NON-NLS-1$
	/**
	 * Delay in milliseconds passed to the invalidating job each time a file is queued.
	 */
	private static final long ASYNC_INVALIDATE_DELAY  = 500;

	/**
	 * One provider per workspace project, created lazily by get and removed only by the lifecycle
	 * dispose; concurrent because callers, the listener and the job use it from different threads.
	 */
	private final Map<IProject, ICamelCaseInterfaceProvider> providers = new ConcurrentHashMap<>();

	/**
	 * A single instance serves every project, so it is registered once per init and removed only
	 * when the started set becomes empty.
	 */
	private final IResourceChangeListener resourceChangeListener = new ResourceChangeListener();

	/**
	 * Projects started by the lifecycle and not yet disposed; the listener serves them all.
	 */
	private final Set<IProject> started = ConcurrentHashMap.newKeySet();

	/**
	 * Files waiting for the invalidating job, keyed by project; the listener adds to a project's
	 * set and the job removes the whole entry before processing it.
	 */
	private final Map<IProject, Collection<IFile>> invalidated = new ConcurrentHashMap<>();

	private final InvalidatingJob asyncInvalidator = new InvalidatingJob();

	private final IFeatureValueCollectingService collectingService;
	private final ITranslatingProjectManager     translatingProjectManager;
	private final ValidatorRegistry              registry;
	private final ITranslationStorageManager     storageManager;

	/**
	 * Dependencies are only stored here and handed to each provider built by get.
	 */
	@Inject
	public CamelCaseManager(IFeatureValueCollectingService collectingService,
		ITranslatingProjectManager translatingProjectManager, ValidatorRegistry registry,
		ITranslationStorageManager storageManager) {
			this.collectingService        = collectingService;
			this.translatingProjectManager = translatingProjectManager;
			this.registry                  = registry;
			this.storageManager            = storageManager;
	}

	@Override
	public ICamelCaseInterfaceProvider get(ITranslatingProject project) {
		// computeIfAbsent keys on the workspace project, so concurrent callers, or two translating
		// wrappers of the same project, share one provider instance.
		return providers.computeIfAbsent(project.getProject(),
			k -> new CamelCaseInterfaceProvider(project, this.collectingService,
				this.translatingProjectManager, this.registry, this.storageManager));
	}

	@LifecycleParticipant(phase = LifecyclePhase.INITIALIZATION)
	public void init(ProjectContext projectContext) {
		// Projects without a workspace project are neither tracked nor given the listener.
		var dtProject = projectContext.getProject();
		var project = dtProject.getWorkspaceProject();
		if (project == null)
			return;
		var startType = projectContext.getStartType();
		// On a clean import or a new project, any stored CamelCase data is discarded before the
		// project is marked started.
		if (startType.equals(ProjectStartType.CLEAN_IMPORT) || startType.equals(ProjectStartType.NEW_PROJECT))
			dispose(project);
		started.add(project);
		// The workspace ignores a listener that is already registered, so calling this for each
		// project is harmless; the default event mask delivers POST_CHANGE, PRE_CLOSE and
		// PRE_DELETE, the three types the listener handles.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener);
	}

	/**
	 * The workspace listener is removed only after the last started project is disposed, because
	 * one listener instance serves every project.
	 */
	@LifecycleParticipant(phase = LifecyclePhase.DISPOSING)
	public void dispose(ProjectContext lifecycleContext) {
		var dtProject = lifecycleContext.getProject();
		var project = dtProject.getWorkspaceProject();
		if (project == null)
			return;
		// Stopping comes before removal so the provider is still found in the map.
		stop(project);
		providers.remove(project);
		started.remove(project);
		if (this.started.isEmpty())
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
	}

	/**
	 * Discards queued invalidations and disposes the provider's data. The provider is obtained
	 * through get, so one is created if none exists, and it stays in the map afterwards.
	 */
	private void dispose(IProject project) {
		invalidated.remove(project);
		@NonNull
		ITranslatingProject translationProject = this.translatingProjectManager.getProject(project);
		var camelCaseProvider = get(translationProject);
		if (camelCaseProvider != null)
			camelCaseProvider.dispose();
	}

	/**
	 * Unlike the dispose above, this only stops a provider that already exists and never creates
	 * one.
	 */
	private void stop(IProject project) {
		invalidated.remove(project);
		var camelCaseProvider = this.providers.get(project);
		if (camelCaseProvider != null)
			camelCaseProvider.stop();
	}

	class ResourceChangeListener implements IResourceChangeListener {
		@Override
		public void resourceChanged(IResourceChangeEvent event) {
			// Projects to dispose and files to invalidate are collected first, so that files of a
			// project being disposed in the same event can be skipped.
			var projects = new HashSet<IProject>();
			var resources = new HashSet<IFile>();
			if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
				IResourceDeltaVisitor visitor = delta -> {
					delta.getMarkerDeltas();
					// Added and removed resources and changes without new content are ignored,
					// while returning true keeps the walk going into children.
					if (delta.getKind() != IResourceDelta.CHANGED)
						return true;
					if ((delta.getFlags() & IResourceDelta.CONTENT) == 0)
						return true;
					var changedResource = delta.getResource();
					var fileExtension = changedResource.getFileExtension();
					if (changedResource.getType() == IResource.FILE &&
							(FILE_EXTENSION_MDO.equals(fileExtension)
							|| FILE_EXTENSION_BSL.equals(fileExtension)
							|| FILE_EXTENSION_FORM.equals(fileExtension))) {
						resources.add((IFile) changedResource);
						return true;
					}
					if (changedResource.getType() == IResource.FILE &&
							(FILE_EXTENSION_DICT.equals(fileExtension)
							|| FILE_EXTENSION_LSDICT.equals(fileExtension)
							|| FILE_EXTENSION_LSTR.equals(fileExtension)
							|| FILE_EXTENSION_NSTR.equals(fileExtension)
							|| FILE_EXTENSION_TRANS.equals(fileExtension))) {
						// The edited file's project is mapped to the translating project it
						// serves; edits in projects with no such link are ignored.
						final var translationProject = translatingProjectManager.getTranslatingForExternalProject(changedResource.getProject());
						if (translationProject.isPresent()) {
							projects.add(translationProject.get().getProject());
						}
					}
					return true;
				};
				// A visitor failure is only logged, and whatever was collected before it is still
				// processed.
				try {
					event.getDelta().accept(visitor);
				} catch (CoreException e) {
					DtPlugin.logError(e);
				}
			}
			if (event.getType() == IResourceChangeEvent.PRE_CLOSE
					|| event.getType() == IResourceChangeEvent.PRE_DELETE) {
				// For these event types the event's resource is the project being closed or
				// deleted.
				var resource = event.getResource();
				if (resource != null)
					projects.add(resource.getProject());
			}
			// Per-file invalidations of a project disposed in this event are dropped, because
			// disposal already clears them; those of other projects are kept.
			for (var iProject : projects) {
				dispose(iProject);
			}
			for (IFile resource : resources) {
				if (!projects.contains(resource.getProject()))
					invalidate(resource.getProject(), resource);
			}
		}

		private void invalidate(IProject project, IFile resource) {
			// Added while the map holds the set, so a set the job has already taken is never added to.
			invalidated.compute(project, (p, files) -> {
				var set = files == null ? ConcurrentHashMap.<IFile>newKeySet() : files;
				set.add(resource);
				return set;
			});
			// Scheduling here, outside compute, lets the job pick up every project queued before
			// it runs.
			asyncInvalidator.schedule(ASYNC_INVALIDATE_DELAY);
		}
	}

	private class InvalidatingJob extends Job {
		public InvalidatingJob() {
			// System job, so it is not shown as a user job in progress views.
			super("LT CamelCase: Invalidate resources");
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Each entry is removed before its files are processed, so files queued meanwhile go
			// into a fresh set that the next scheduled run picks up. On cancel, entries not yet
			// reached stay queued.
			var iterator = invalidated.entrySet().iterator();
			while(iterator.hasNext()) {
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				var entry = iterator.next();
				var project = entry.getKey();
				Collection<IFile> files = entry.getValue();
				iterator.remove();
				invalidate(project, files, monitor);
			}
			return Status.OK_STATUS;
		}

		private void invalidate(IProject project, Collection<IFile> files, IProgressMonitor monitor) {
			// Closed or deleted projects are skipped.
			if (!project.isAccessible())
				return;
			@NonNull
			ITranslatingProject translationProject = CamelCaseManager.this.translatingProjectManager.getProject(project);
			// get creates the provider if the project has none yet.
			var camelCaseProvider = CamelCaseManager.this.get(translationProject);
			if (camelCaseProvider == null)
				return;
			for (IFile resource : files) {
				if (monitor.isCanceled())
					return;
				camelCaseProvider.invalidate(resource);
			}
		}
	}
}
