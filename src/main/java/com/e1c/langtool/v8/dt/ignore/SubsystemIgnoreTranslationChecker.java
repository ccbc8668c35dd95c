/*
 * Decides whether translation of a resource under src is ignored, using .transignore files kept in
 * subsystem folders under src/Subsystems. On the first query for a project, those files are found
 * and cut down to their content-key rules. Each rule set is then attached to the top objects (the
 * first three path segments) that the subsystem and its nested subsystems hold, as read from the
 * BM model. Later queries look up the resource's top object in this per-project cache. A workspace
 * listener drops a project's cache when anything under its src/Subsystems changes or when the
 * project is closed or deleted, so the next query rebuilds it.
 */
package com.e1c.langtool.v8.dt.ignore;

import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.AbstractBmTask;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupport;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupportProvider;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com._1c.g5.v8.dt.metadata.mdclass.Subsystem;
import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.ignore.AbstractResourceIgnoreTranslationChecker;
import com.e1c.langtool.ignore.TransIgnoreFile;
import com.e1c.langtool.ignore.TransIgnoreFileUtil;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.naming.QualifiedName;

public class SubsystemIgnoreTranslationChecker extends AbstractResourceIgnoreTranslationChecker
{
	/**
	 * Root of the sources: resource ids must lie under it, and it is passed to every
	 * TransIgnoreFile built here.
	 */
	private static final IPath PATH_SRC = new Path("src");
	
	public static final FeatureKey CONTENT_FEATURE_KEY = SegmentFeatureKey.create("content");
	
	private static final IPath SUBSYSTEM_PATH = new Path("src/Subsystems");
	
	@Inject
	private IConfigurationProvider configurationProvider;

	@Inject
	private IBmModelManager modelManager;

	@Inject
	private IQualifiedNameFilePathConverter qualifiedNameFilePathConverter;
	
	@Inject
	private IProjectFileSystemSupportProvider fileSystemSupportProvider;

	/**
	 * One listener is shared by all cached projects; it is registered when a cache is loaded and
	 * unregisters itself once no project is cached.
	 */
	private IResourceChangeListener resourceListener = new ReseourceChagneListener();

	/**
	 * Fair lock taken by the listener around each event, so events are handled one at a time.
	 */
	private final ReentrantLock filesLock = new ReentrantLock(true);

	@Override
	public boolean ignoreTranslation(IProject project, TranslationSource resource, IProgressMonitor monitor)
	{
		return internalIgnoreTranslation(project, resource.getProjectRelativePath(), monitor);
	}

	@Override
	public boolean ignoreTranslation(IProject project, IPath resourceId, FeatureKey featureKey,
			IProgressMonitor monitor)
	{
		return internalIgnoreTranslation(project, resourceId, monitor);
	}
	
	private boolean internalIgnoreTranslation(IProject project, IPath resourceId, IProgressMonitor monitor)
	{
		// Only ids of at least four segments under src are checked, e.g.
		// src/Catalogs/Products/Forms; src/Catalogs/Products itself returns false.
		if (resourceId.segmentCount() >= 4 && PATH_SRC.isPrefixOf(resourceId))
		{
			IPath topObjectPath = getTopObjectPreffix(resourceId);
	
			Map<IPath, Optional<TransIgnoreFile>> loadedCache = getProjectCache(project, monitor);
			Optional<TransIgnoreFile> loaded = loadedCache.get(topObjectPath);
	
			// A missing entry means no subsystem rule covers this top object. An empty Optional
			// means an any-resource rule covers it, so everything is ignored. Otherwise the stored
			// rules decide, for the content key.
			if (loaded != null && loaded.map(ignoreFile -> ignoreFile.ignore(resourceId, CONTENT_FEATURE_KEY)).orElse(true))
				return true;
		}
		return false;
	}
	
	protected IPath getTopObjectPreffix(IPath resourceId)
	{
		// Keeps the first three segments: for src/Catalogs/Products/Forms/Item/Form.form, remove
		// is 6 - 3 = 3, giving src/Catalogs/Products. Callers here only pass paths of more than
		// three segments.
		int remove = resourceId.segmentCount() - 3;
		return resourceId.removeLastSegments(remove);
	}

	protected Map<IPath, Optional<TransIgnoreFile>> getProjectCache(IProject project, IProgressMonitor monitor)
	{
		// The whole load runs inside computeIfAbsent, so a project is scanned once until the
		// listener evicts it. A project with no ignore files still gets an empty cache and is not
		// scanned again.
		ProjectCache projectCache = projects.computeIfAbsent(project, cacheProject -> {

			Map<IPath, Optional<TransIgnoreFile>> cache = Maps.newConcurrentMap();

			loadSubsystemIgnoreContent(cacheProject, cache, monitor);

			ProjectCache pCache = new ProjectCache(this, cacheProject);

			if (!cache.isEmpty())
				pCache.getCache().putAll(cache);

			return pCache;
		});

		return projectCache.getCache();
	}

	private void loadSubsystemIgnoreContent(IProject project, Map<IPath, Optional<TransIgnoreFile>> cache,
			IProgressMonitor monitor)
	{
		// Registered before any early return, so even a project whose cache ends up empty is
		// evicted when its subsystem folders change.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener);

		List<IFile> ignoreFiles = collectSubsystemIgnoreFiles(project, monitor);

		if (ignoreFiles.isEmpty() || monitor.isCanceled())
			return;

		Configuration configuration = configurationProvider.getConfiguration(project);
		if (configuration == null || monitor.isCanceled())
			return;

		String key = CONTENT_FEATURE_KEY.toString();
		
		for (IFile file : ignoreFiles)
		{
			if (monitor.isCanceled())
				return;

			TransIgnoreFile transignore = new TransIgnoreFile(PATH_SRC);

			try
			{
				TransIgnoreFileUtil.load(transignore, file);
				
				Iterator<TransIgnoreFile.Line> iterator = transignore.getLines();
				while (iterator.hasNext())
				{
					TransIgnoreFile.Line line = iterator.next();
					// Only rules with the content feature key survive, and every other line is
					// removed. A file left empty contributes nothing.
					if (line instanceof TransIgnoreFile.Rule rule && rule.getFeatureKey().equals(key))
						continue;
					
					iterator.remove();	
				}
				
				if (transignore.isEmpty())
					continue;
			
				// One rule matching any resource makes the whole subsystem ignored. Its objects
				// are mapped to an empty Optional, which replaces any rule set already stored for
				// them.
				boolean ignoreAll = transignore.getRules().stream().anyMatch(TransIgnoreFile.Rule::anyResource);

				Set<IPath> topObjects = getSubsystemTopObjectPaths(project, file, monitor);
				
				if (ignoreAll)
				{
					for (IPath path : topObjects)
						cache.put(path, Optional.empty());
				}	
				else
				{	
					Optional<TransIgnoreFile> newFile = Optional.ofNullable(transignore);
					for (IPath path : topObjects)
					{
						Optional<TransIgnoreFile> old = cache.get(path);
						// An object already marked ignore-all by an earlier subsystem stays that
						// way.
						if (old!=null && !old.isPresent())
							continue;
						
						// The rules of an earlier subsystem holding the same object are kept beside these.
						if (old != null)
						{
							// The merge builds a new file, so the shared newFile and the earlier
							// entry, which other paths may also hold, are left unchanged.
							TransIgnoreFile merged = new TransIgnoreFile(PATH_SRC);
							old.get().getRules().forEach(merged::add);
							transignore.getRules().forEach(merged::add);
							cache.put(path, Optional.of(merged));
							continue;
						}
						
						cache.put(path, newFile);
					}
				}	
			}
			catch (CoreException | IOException e)
			{
				DtPlugin.logError(e);
			}
			
			ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener);
		}
	}

	
	private Set<IPath> getSubsystemTopObjectPaths(IProject project, IFile file, IProgressMonitor monitor)
	{
		// The subsystem's metadata file sits beside the ignore file and is named after its folder:
		// src/Subsystems/Sales/.transignore gives src/Subsystems/Sales/Sales.mdo, whose FQN is
		// then looked up.
		IPath path = file.getProjectRelativePath().removeLastSegments(1);
		path = path.append(path.lastSegment()).addFileExtension("mdo");
				
		QualifiedName fqn = qualifiedNameFilePathConverter.getFqn(path);
		
		Set<IPath> topObjects = new HashSet<>();

		if (fqn == null)
			return topObjects;

		
		IBmModel model = modelManager.getModel(project);
		if (model == null)
			return topObjects;

		IProjectFileSystemSupport fileSystemSupport = fileSystemSupportProvider.getProjectFileSystemSupport(project);
		if (fileSystemSupport == null)
			return topObjects;

		// An open transaction is reused; otherwise the read runs in its own read-only task.
		IBmTransaction transaction = model.getEngine().getCurrentTransaction();
		if (transaction == null)
		{
			topObjects = model.executeReadonlyTask(new AbstractBmTask<Set<IPath>>("Read subsystem objects")
			{

				@Override
				public Set<IPath> execute(IBmTransaction transaction, IProgressMonitor progressMonitor)
				{
					return getSubsystemContentPaths(transaction, fqn, fileSystemSupport, progressMonitor);
				}

			}, true);
		}
		else
			topObjects = getSubsystemContentPaths(transaction, fqn, fileSystemSupport, monitor);

		return topObjects;
	}

	
	protected Set<IPath> getSubsystemContentPaths(IBmTransaction transaction, QualifiedName fqn, IProjectFileSystemSupport fileSystemSupport, IProgressMonitor progressMonitor)
	{
		// Anything other than a Subsystem at this FQN yields an empty set.
		IBmObject top = transaction.getTopObjectByFqn(fqn.toString());
		Set<IPath> result = new HashSet<>();

		if (top instanceof Subsystem)
			appendContentPath((Subsystem)top, result, fileSystemSupport, progressMonitor);

		return result;
	}
	

	
	protected void appendContentPath(Subsystem top, Set<IPath> result, IProjectFileSystemSupport fileSystemSupport, IProgressMonitor monitor)
	{
		// Walks the subsystem's content and then its child subsystems recursively, so objects of
		// nested subsystems are included too.
		for (MdObject item : top.getContent())
		{
			if (monitor.isCanceled())
				return;
			
			// Proxies are resolved against the subsystem; objects still unresolved after that are
			// skipped.
			if (item !=null && item.eIsProxy())
				item = (MdObject)EcoreUtil.resolve(item, top);
			
			if (item==null || item.eIsProxy())
				continue;
			
			try
			{
				IPath itemPath = fileSystemSupport.getPath(item);

				// Only paths deeper than three segments, such as
				// src/Catalogs/Products/Products.mdo, are reduced to their top object folder.
				if (itemPath != null && itemPath.segmentCount() > 3)
					result.add(getTopObjectPreffix(itemPath));
			}
			catch (Exception e)
			{
				// objects whose path cannot be resolved are skipped
			}
		}
		
		for (Subsystem subsystem : top.getSubsystems())
		{
			if (monitor.isCanceled())
				return;
			
			appendContentPath(subsystem, result, fileSystemSupport, monitor);
		}
	}
	

	protected List<IFile> collectSubsystemIgnoreFiles(IProject project, IProgressMonitor monitor)
	{
		List<IFile> ignoreFiles = new ArrayList<>();
	
		// Descends only into src and folders under src/Subsystems; other folders are pruned.
		// Returning false after a cancel stops further descent.
		IResourceVisitor visitor = resource -> {

			if (monitor.isCanceled())
				return false;

			IPath path = resource.getProjectRelativePath();

			if (resource instanceof IFolder && (SUBSYSTEM_PATH.isPrefixOf(path) || PATH_SRC.equals(path)))
				return true;

			if (resource instanceof IFolder)
				return false;

			// Needs at least four segments, e.g. src/Subsystems/Sales/.transignore, so a file
			// lying directly in src/Subsystems is not picked. The name match ignores case.
			if (resource instanceof IFile && SUBSYSTEM_PATH.isPrefixOf(path) && path.segmentCount() > 3
					&& ".transignore".equalsIgnoreCase(path.lastSegment()))
				ignoreFiles.add((IFile)resource);

			return true;
		};

		try
		{
			project.accept(visitor);
		}
		catch (CoreException e)
		{
			DtPlugin.logError(e);
		}

		return ignoreFiles;
	}

	/**
	 * Evicts cached projects whose subsystem folders change, or which are closed or deleted, so
	 * the next query reloads them from disk and the model.
	 */
	private class ReseourceChagneListener implements IResourceChangeListener
	{

		@Override
		public void resourceChanged(IResourceChangeEvent event)
		{
			// Held for the whole event; the finally block releases it on every path, including the
			// early return.
			filesLock.lock();

			try
			{
				// With nothing cached there is nothing to evict; the finally block still
				// unregisters the listener.
				if (projects.isEmpty())
					return;

				switch (event.getType())
				{
				case IResourceChangeEvent.POST_CHANGE:
					Iterator<Map.Entry<IProject, ProjectCache>> iterator = projects.entrySet().iterator();
					while (iterator.hasNext())
					{
						Map.Entry<IProject, ProjectCache> entry = iterator.next();

						IPath path = entry.getKey().getFullPath().append(SUBSYSTEM_PATH);

						// The delta is looked up at the workspace path of the project's
						// src/Subsystems folder. Added, changed and removed kinds all drop the
						// project's cache.
						IResourceDelta delta = event.getDelta().findMember(path);
						if (delta != null)
						{
							if (delta.getKind() == IResourceDelta.CHANGED || delta.getKind() == IResourceDelta.ADDED)
							{
								iterator.remove();
							}
							else if (delta.getKind() == IResourceDelta.REMOVED)
							{
								iterator.remove();
							}
						}
					}

					break;

				case IResourceChangeEvent.PRE_CLOSE:
				case IResourceChangeEvent.PRE_DELETE:
					// Closing or deleting a project drops its cache; the event resource is checked
					// because only a project is removed.
					IResource res = event.getResource();
					if (res instanceof IProject)
						projects.remove(res);
					break;
				}
			}
			finally
			{
				// The listener is removed once no project is cached. It is registered again when a
				// cache is next loaded.
				if (projects.isEmpty())
					ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);

				filesLock.unlock();
			}
		}

	}
	
	
}
