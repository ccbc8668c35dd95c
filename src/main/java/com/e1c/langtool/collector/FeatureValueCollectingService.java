/*
 * Collects translatable values and hands each one, with the object holding it, to a caller's
 * action. A workspace file goes through collectFileRaw, which runs the collectors of each
 * contributed factory supporting the file and may answer from, or fill, a per-project cache. A
 * model object source gets one lazy collector from createCollectors, which consults the ignore
 * checkers and filter participants and then collects the object and, if asked, its contents. A
 * project's cached entries are dropped when one of its files is added, removed or changed in
 * content, when it is closed or deleted, and on deactivate. activate registers the listener that
 * does this.
 */
package com.e1c.langtool.collector;

import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.emf.collector.IComputedNameService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.ignore.AbstractResourceIgnoreTranslationChecker;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;

/**
 * The collecting service. A workspace file is collected by the collector factories contributed to
 * {@code com.e1c.langtool.v8.dt.featureCollectorFactories}; a model object source by the feature
 * settings of its objects, unless an ignore checker contributed to
 * {@code com.e1c.langtool.v8.dt.ignoreTranslationCheckers} ignores it, and filtered by the
 * participants contributed to {@code com.e1c.langtool.v8.dt.collectingFilterParticipants}.
 * It also keeps the collecting cache: the values of each file collected with the cache enabled,
 * per project, until a file of the project changes or the project is cleared.
 */
public class FeatureValueCollectingService
    implements IFeatureValueCollectingService, ICollectingCacheManager, IResourceChangeListener
{
    private static final String FACTORIES_EXTENSION_POINT = "com.e1c.langtool.v8.dt.featureCollectorFactories"; //$NON-NLS-1$
    private static final String PARTICIPANTS_EXTENSION_POINT =
        "com.e1c.langtool.v8.dt.collectingFilterParticipants"; //$NON-NLS-1$
    private static final String IGNORE_CHECKERS_EXTENSION_POINT =
        "com.e1c.langtool.v8.dt.ignoreTranslationCheckers"; //$NON-NLS-1$
    private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

    /**
     * The four service fields are set through the setters below and used without null checks, so
     * they must be set before anything is collected.
     */
    private IFeatureSettingsService settingsService;
    private ITranslationFeatureKeyProvider featureKeyProvider;
    private IComputedNameService computedNameService;
    private IV8ProjectManager v8ProjectManager;

    /** Contributions are created on first use: some are built by the plug-in's injector. */
    private List<FeatureCollectorFactory> factories;
    private List<CollectingFilterParticipant> participants;
    private List<AbstractResourceIgnoreTranslationChecker> ignoreCheckers;

    /** Per project: the values collected from a file (by its project-relative path) with given parameters. */
    private final Map<IProject, Map<Pair<IPath, ICollectingParameters>, List<Pair<Object, FeatureValue>>>> cache =
        new ConcurrentHashMap<>();

    public void setSettingsService(IFeatureSettingsService settingsService)
    {
        this.settingsService = settingsService;
    }

    public void setFeatureKeyProvider(ITranslationFeatureKeyProvider featureKeyProvider)
    {
        this.featureKeyProvider = featureKeyProvider;
    }

    public void setComputedNameService(IComputedNameService computedNameService)
    {
        this.computedNameService = computedNameService;
    }

    public void setV8ProjectManager(IV8ProjectManager v8ProjectManager)
    {
        this.v8ProjectManager = v8ProjectManager;
    }

    public void activate()
    {
        // PRE_CLOSE and PRE_DELETE events carry the project itself while POST_CHANGE carries a
        // delta, and resourceChanged tells them apart by that.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
            IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
    }

    public void deactivate()
    {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        // Dropping all entries means a service activated again starts with an empty cache.
        cache.clear();
    }

    @Override
    public void forEachCollected(TranslationSource source, ICollectingParameters parameters, IProgressMonitor monitor,
        BiConsumer<Object, FeatureValue> action)
    {
        // Collectors run one after another on the same monitor; for a model object source there is
        // at most one.
        for (FeatureValueCollector collector : createCollectors(source, parameters, action))
        {
            collector.collect(monitor);
        }
    }

    @Override
    public boolean hasCollector(EObject object)
    {
        // A null object has no collector; otherwise any feature settings registered for the object
        // count.
        return object != null && !settingsService.allSettingsByObject(object).isEmpty();
    }

    @Override
    public Collection<? extends FeatureValueCollector> createCollectors(TranslationSource source,
        ICollectingParameters parameters, BiConsumer<Object, FeatureValue> action)
    {
        if (source == null || !(source.getSourceObject() instanceof EObject))
        {
            return List.of();
        }
        // Nothing is collected here: the returned collector runs collectSource only when its
        // collect is called.
        return List.of(monitor -> collectSource(source, parameters, action, monitor));
    }

    @Override
    public void collectFile(IFile file, ICollectingParameters parameters, Consumer<FeatureValue> action,
        IProgressMonitor monitor)
    {
        // The source object is dropped, and only the value reaches the action.
        collectFileRaw(file, parameters, (sourceObject, value) -> action.accept(value), monitor);
    }

    @Override
    public void collectFileRaw(IFile file, ICollectingParameters parameters, BiConsumer<Object, FeatureValue> action,
        IProgressMonitor monitor)
    {
        // allMatch over no participants is true, so without participants the cache flag alone
        // decides. One participant refusing these named parameters turns the cache off for this
        // call.
        boolean useCache = parameters.isCacheEnabled()
            && getParticipants().stream().allMatch(p -> p.canUseCollectingCache(parameters.getParameters()));
        // The path is project-relative and the outer map is per project, so files with the same
        // path in two projects get separate entries.
        Pair<IPath, ICollectingParameters> key = new Pair<>(file.getProjectRelativePath(), parameters);
        if (useCache)
        {
            List<Pair<Object, FeatureValue>> cached = cache.getOrDefault(file.getProject(), Map.of()).get(key);
            if (cached != null)
            {
                // A hit replays the recorded pairs in the order first collected and runs no
                // factory at all.
                cached.forEach(pair -> action.accept(pair.getKey(), pair.getValue()));
                return;
            }
        }

        List<Pair<Object, FeatureValue>> collected = new ArrayList<>();
        // Without the cache the action is passed through as it is; with it, every pair is also
        // recorded for storing below.
        BiConsumer<Object, FeatureValue> collectingAction = !useCache ? action : (sourceObject, value) -> {
            collected.add(new Pair<>(sourceObject, value));
            action.accept(sourceObject, value);
        };
        List<FeatureCollectorFactory> supporting =
            getFactories().stream().filter(factory -> factory.isSupport(file)).toList();
        // One unit of work goes to each supporting factory. With no supporting factory nothing is
        // collected, and with the cache on an empty list is stored.
        SubMonitor subMonitor = SubMonitor.convert(monitor, supporting.size());
        for (FeatureCollectorFactory factory : supporting)
        {
            SubMonitor factoryMonitor = subMonitor.newChild(1);
            for (FeatureValueCollector collector : factory.createCollectors(file, parameters, collectingAction))
            {
                // The number of collectors is not counted in advance, so each one takes a
                // hundredth of what is left of the factory's unit. The first takes 1/100, the
                // second 1/100 of the remaining 99/100, and so on.
                factoryMonitor.setWorkRemaining(100);
                collector.collect(factoryMonitor.newChild(1));
            }
        }
        // A cancelled run may have recorded only part of the values, so it is not stored; storing
        // it would replay a partial result on later hits.
        if (useCache && !monitor.isCanceled())
        {
            // When two calls collect the same key at once, the one that finishes last replaces the
            // other's list.
            cache.computeIfAbsent(file.getProject(), project -> new ConcurrentHashMap<>()).put(key, collected);
        }
    }

    @Override
    public void clear(IProject project)
    {
        // Drops every cached file of the project at once, not only the changed one.
        cache.remove(project);
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event)
    {
        if (event.getResource() instanceof IProject)
        {
            // Close and delete events carry the project, so its entries are dropped before it is
            // closed or deleted.
            clear((IProject)event.getResource());
        }
        else if (event.getDelta() != null)
        {
            // Children of the workspace root delta are project deltas, so each changed project is
            // cleared on its own.
            for (IResourceDelta projectDelta : event.getDelta().getAffectedChildren())
            {
                if (hasFileChange(projectDelta))
                {
                    clear(projectDelta.getResource().getProject());
                }
            }
        }
    }

    private void collectSource(TranslationSource source, ICollectingParameters parameters,
        BiConsumer<Object, FeatureValue> action, IProgressMonitor monitor)
    {
        EObject object = (EObject)source.getSourceObject();
        IProject project = source.getProject();
        Map<String, Object> namedParameters = parameters.getParameters();
        List<CollectingFilterParticipant> filters = getParticipants();
        // Ignore checkers are consulted only when the source has a project, and the first checker
        // that ignores the source ends collection.
        if (project != null && isIgnored(project, source, monitor))
        {
            return;
        }
        for (CollectingFilterParticipant participant : filters)
        {
            // A participant refusing the source skips it entirely, and the participants after it
            // are not asked.
            if (!participant.canCollect(source, namedParameters, monitor))
            {
                return;
            }
        }

        // Values of a source kept in a workspace file are bound to that file.
        IPath path = source.getProjectRelativePath();
        // Without a project, or with a null or empty path, the values carry no file.
        IFile file = project == null || path == null || path.isEmpty() ? null : project.getFile(path);
        BiConsumer<Object, FeatureValue> filteredAction = (sourceObject, value) -> {
            for (CollectingFilterParticipant participant : filters)
            {
                // Participants run in contribution order and may change the value before the next
                // one sees it. The first to refuse drops the value before it reaches the caller's
                // action.
                if (!participant.needCollectRaw(source, sourceObject, value, namedParameters, monitor))
                {
                    return;
                }
            }
            action.accept(sourceObject, value);
        };
        CollectingContext context = new CollectingContext(parameters, this, settingsService, featureKeyProvider,
            computedNameService, FeaturesCollectorUtil.getDefaultLanguageCode(object, v8ProjectManager),
            filteredAction, file);

        // Two units: one for the object's own features, one for its contents. The second is used
        // only when child objects are collected.
        SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
        FeaturesCollectorUtil.collectFeatures(object, context, subMonitor.newChild(1));
        if (parameters.isCollectChildObjects())
        {
            SubMonitor childrenMonitor = subMonitor.newChild(1);
            // eAllContents walks the whole containment tree depth-first. Cancellation is checked
            // before each child, so a cancelled walk stops without collecting the rest.
            for (TreeIterator<EObject> children = object.eAllContents(); children.hasNext() && !monitor.isCanceled();)
            {
                EObject child = children.next();
                // Transient containments hold objects of other sources (external properties),
                // which are collected as sub-resources.
                if (child.eContainmentFeature().isTransient())
                {
                    // prune skips the child together with everything below it.
                    children.prune();
                    continue;
                }
                // As with factories, each child takes a hundredth of what remains, since the child
                // count is not known up front.
                childrenMonitor.setWorkRemaining(100);
                FeaturesCollectorUtil.collectFeatures(child, context, childrenMonitor.newChild(1));
            }
        }
    }

    private boolean isIgnored(IProject project, TranslationSource source, IProgressMonitor monitor)
    {
        for (AbstractResourceIgnoreTranslationChecker checker : getIgnoreCheckers())
        {
            if (checker.ignoreTranslation(project, source, monitor))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean hasFileChange(IResourceDelta delta)
    {
        if (delta.getResource().getType() == IResource.FILE)
        {
            // A file counts when it is added or removed, or when it changes in content or is
            // replaced. A change of markers or other flags alone leaves the cache as it is.
            return delta.getKind() != IResourceDelta.CHANGED
                || (delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) != 0;
        }
        // Folders and projects count when any file below them does, found by recursing into the
        // affected children.
        for (IResourceDelta child : delta.getAffectedChildren())
        {
            if (hasFileChange(child))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized so the contributions are created once even when several threads ask first at
     * the same time; the list is then reused.
     */
    private synchronized List<FeatureCollectorFactory> getFactories()
    {
        if (factories == null)
        {
            factories = createContributions(FACTORIES_EXTENSION_POINT, FeatureCollectorFactory.class);
        }
        return factories;
    }

    private synchronized List<CollectingFilterParticipant> getParticipants()
    {
        if (participants == null)
        {
            participants = createContributions(PARTICIPANTS_EXTENSION_POINT, CollectingFilterParticipant.class);
        }
        return participants;
    }

    private synchronized List<AbstractResourceIgnoreTranslationChecker> getIgnoreCheckers()
    {
        if (ignoreCheckers == null)
        {
            ignoreCheckers =
                createContributions(IGNORE_CHECKERS_EXTENSION_POINT, AbstractResourceIgnoreTranslationChecker.class);
        }
        return ignoreCheckers;
    }

    private static <T> List<T> createContributions(String extensionPoint, Class<T> type)
    {
        List<T> result = new ArrayList<>();
        for (IConfigurationElement element : Platform.getExtensionRegistry()
            .getConfigurationElementsFor(extensionPoint))
        {
            try
            {
                // A contribution that fails to be created is logged and skipped, so the rest still
                // load; only CoreException is caught here.
                result.add(type.cast(element.createExecutableExtension(CLASS_ATTRIBUTE)));
            }
            catch (CoreException e)
            {
                Platform.getLog(FeatureValueCollectingService.class).error(e.getMessage(), e);
            }
        }
        // The list handed out cannot be changed by callers.
        return List.copyOf(result);
    }
}
