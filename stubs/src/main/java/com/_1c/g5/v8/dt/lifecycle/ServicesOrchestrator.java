// Stand-in for the host IDE's API: runs the lifecycle phases of V8 projects on the OSGi lifecycle services.
package com._1c.g5.v8.dt.lifecycle;

import com._1c.g5.v8.dt.core.lifecycle.ProjectContext;
import com._1c.g5.v8.dt.core.lifecycle.ProjectStartType;
import com._1c.g5.v8.dt.core.lifecycle.ProjectStopType;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

/**
 * The lifecycle engine. A project's start runs {@link LifecyclePhase#INITIALIZATION}, its stop runs
 * {@link LifecyclePhase#RESOURCE_UNLOADING}, {@link LifecyclePhase#STORAGE_CLOSING} and
 * {@link LifecyclePhase#DISPOSING}: each phase calls, on every OSGi service whose implementation
 * class carries {@link LifecycleService} (a plain service object, not a service factory), its
 * public {@link LifecycleParticipant} methods of that phase with a {@link ProjectContext}. A
 * lifecycle service registered while a project is started gets the project's initialization then;
 * a stop reaches the services that were initialized for the project. The requests run one after
 * another in one job of the family {@link #LIFECYCLE_JOB_FAMILY}.
 * <p>
 * Once {@link #activate()}d it follows the workspace: a V8 project that is open at activation, or
 * that is added open or opened later, is started ({@link ProjectStartType#FULL_LOAD}); closing or
 * deleting it stops it ({@link ProjectStopType#PROJECT_CLOSE}, {@link ProjectStopType#PROJECT_DELETE}).
 * {@link #deactivate()} stops the started projects ({@link ProjectStopType#IDE_SHUTDOWN}). A started
 * project is not started again before it is stopped.
 */
public class ServicesOrchestrator
    implements IServicesOrchestrator, IResourceChangeListener, ServiceListener
{
    /**
     * The family of the jobs the lifecycle phases run in.
     */
    public static final String LIFECYCLE_JOB_FAMILY = "core-service-lifecycle-job-family"; //$NON-NLS-1$

    private final BundleContext context;
    private final IDtProjectManager dtProjectManager;
    /** The started projects with the context they were started with. */
    private final Map<IProject, ProjectContext> started = new ConcurrentHashMap<>();
    /** The projects each lifecycle service was initialized for; used by the requests only. */
    private final Map<Object, Set<IProject>> initialized = new IdentityHashMap<>();
    private final AtomicBoolean initializationPending = new AtomicBoolean();
    private final Queue<Runnable> requests = new ConcurrentLinkedQueue<>();
    private final Job job = new Job("Project lifecycle") //$NON-NLS-1$
    {
        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            for (Runnable request = requests.poll(); request != null; request = requests.poll())
            {
                request.run();
            }
            return Status.OK_STATUS;
        }

        @Override
        public boolean belongsTo(Object family)
        {
            return LIFECYCLE_JOB_FAMILY.equals(family);
        }
    };

    /**
     * Creates the orchestrator.
     *
     * @param context the context the lifecycle services are looked up with, not {@code null}
     * @param dtProjectManager tells the V8 projects, not {@code null}
     */
    public ServicesOrchestrator(BundleContext context, IDtProjectManager dtProjectManager)
    {
        this.context = context;
        this.dtProjectManager = dtProjectManager;
    }

    /**
     * Starts following the workspace and the service registry, and starts the open V8 projects.
     */
    public void activate()
    {
        context.addServiceListener(this);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
            IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
        {
            start(project, ProjectStartType.FULL_LOAD);
        }
    }

    /**
     * Stops following the workspace and the registry, and stops the started projects with
     * {@link ProjectStopType#IDE_SHUTDOWN}, in the calling thread (the job manager may be shutting
     * down too).
     */
    public void deactivate()
    {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        context.removeServiceListener(this);
        job.cancel();
        for (IProject project : new ArrayList<>(started.keySet()))
        {
            Runnable request = stopRequest(project, ProjectStopType.IDE_SHUTDOWN);
            if (request != null)
            {
                request.run();
            }
        }
    }

    @Override
    public void startProject(IProject project, ProjectStartType startType)
    {
        if (dtProjectManager.getDtProject(project) == null)
        {
            throw new IllegalArgumentException(project.getName() + " is not an open V8 project"); //$NON-NLS-1$
        }
        start(project, startType);
        waitForRequests();
    }

    @Override
    public void stopProject(IProject project, ProjectStopType stopType)
    {
        Runnable request = stopRequest(project, stopType);
        if (request != null)
        {
            submit(request);
        }
        waitForRequests();
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event)
    {
        if (event.getType() == IResourceChangeEvent.PRE_CLOSE || event.getType() == IResourceChangeEvent.PRE_DELETE)
        {
            Runnable request = event.getResource() instanceof IProject project ? stopRequest(project,
                event.getType() == IResourceChangeEvent.PRE_CLOSE ? ProjectStopType.PROJECT_CLOSE
                    : ProjectStopType.PROJECT_DELETE) : null;
            if (request != null)
            {
                submit(request);
            }
            return;
        }
        if (event.getDelta() == null)
        {
            return;
        }
        for (IResourceDelta delta : event.getDelta().getAffectedChildren())
        {
            if (delta.getResource() instanceof IProject project && (delta.getKind() == IResourceDelta.ADDED
                || (delta.getFlags() & (IResourceDelta.OPEN | IResourceDelta.DESCRIPTION)) != 0))
            {
                start(project, ProjectStartType.FULL_LOAD);
            }
        }
    }

    @Override
    public void serviceChanged(ServiceEvent event)
    {
        // one pending request initializes the started projects for every service registered since
        if (event.getType() == ServiceEvent.REGISTERED && !started.isEmpty()
            && initializationPending.compareAndSet(false, true))
        {
            submit(() -> {
                initializationPending.set(false);
                started.keySet().forEach(this::initialize);
            });
        }
    }

    private void start(IProject project, ProjectStartType startType)
    {
        IDtProject dtProject = dtProjectManager.getDtProject(project);
        if (dtProject != null && started.putIfAbsent(project, new ProjectContext(dtProject, startType, null)) == null)
        {
            submit(() -> initialize(project));
        }
    }

    /**
     * Runs the initialization of a started project on the lifecycle services not yet initialized
     * for it.
     */
    private void initialize(IProject project)
    {
        ProjectContext projectContext = started.get(project);
        if (projectContext != null)
        {
            runPhases(projectContext,
                service -> initialized.computeIfAbsent(service, key -> new HashSet<>()).add(project),
                LifecyclePhase.INITIALIZATION);
        }
    }

    /**
     * @return the stop of a started project, {@code null} when the project is not started
     */
    private Runnable stopRequest(IProject project, ProjectStopType stopType)
    {
        IDtProject dtProject = dtProjectManager.getDtProject(project);
        if (dtProject == null || started.remove(project) == null)
        {
            return null;
        }
        ProjectContext projectContext = new ProjectContext(dtProject, null, stopType);
        return () -> runPhases(projectContext,
            service -> initialized.containsKey(service) && initialized.get(service).remove(project),
            LifecyclePhase.RESOURCE_UNLOADING, LifecyclePhase.STORAGE_CLOSING, LifecyclePhase.DISPOSING);
    }

    private void submit(Runnable request)
    {
        requests.add(request);
        job.schedule();
    }

    /**
     * Waits until the requests submitted so far have run: the requests run in order, so it waits for
     * one more that does nothing.
     */
    private void waitForRequests()
    {
        CompletableFuture<Void> done = new CompletableFuture<>();
        submit(() -> done.complete(null));
        try
        {
            done.get();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        catch (ExecutionException e)
        {
            throw new IllegalStateException(e.getCause());
        }
    }

    /**
     * Runs the phases on the lifecycle services that the filter accepts (it is asked once per
     * service).
     */
    private void runPhases(ProjectContext projectContext, Predicate<Object> serviceFilter, LifecyclePhase... phases)
    {
        MultiStatus errors = new MultiStatus(getClass().getName(), 0,
            "Lifecycle of " + projectContext.getProject().getWorkspaceProject().getName()); //$NON-NLS-1$
        List<ServiceReference<?>> references = new ArrayList<>();
        try
        {
            List<Object> services = getLifecycleServices(references);
            services.removeIf(serviceFilter.negate());
            for (LifecyclePhase phase : phases)
            {
                for (Object service : services)
                {
                    for (Method method : service.getClass().getMethods())
                    {
                        LifecycleParticipant participant = method.getAnnotation(LifecycleParticipant.class);
                        if (participant != null && participant.phase() == phase && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isAssignableFrom(ProjectContext.class))
                        {
                            invoke(service, method, projectContext, errors);
                        }
                    }
                }
            }
        }
        finally
        {
            references.forEach(context::ungetService);
        }
        if (!errors.isOK())
        {
            ResourcesPlugin.getPlugin().getLog().log(errors);
        }
    }

    private static void invoke(Object service, Method method, ProjectContext projectContext, MultiStatus errors)
    {
        try
        {
            method.invoke(service, projectContext);
        }
        catch (InvocationTargetException e)
        {
            errors.add(Status.error(method + " failed", e.getCause())); //$NON-NLS-1$
        }
        catch (IllegalAccessException e)
        {
            errors.add(Status.error(method + " cannot be called", e)); //$NON-NLS-1$
        }
    }

    /**
     * Gets the lifecycle services from the registry, each once; the references of every service got
     * are added to {@code references}, to be released afterwards. Only plain service objects (of
     * singleton scope) are looked at: getting a service from a service factory would make one.
     */
    private List<Object> getLifecycleServices(List<ServiceReference<?>> references)
    {
        ServiceReference<?>[] all;
        try
        {
            all = context.getAllServiceReferences(null, null);
        }
        catch (InvalidSyntaxException e)
        {
            throw new IllegalStateException(e);
        }
        List<Object> result = new ArrayList<>();
        for (ServiceReference<?> reference : all == null ? new ServiceReference<?>[0] : all)
        {
            if (!Constants.SCOPE_SINGLETON.equals(reference.getProperty(Constants.SERVICE_SCOPE)))
            {
                continue;
            }
            Object service = context.getService(reference);
            if (service != null)
            {
                references.add(reference);
                if (service.getClass().isAnnotationPresent(LifecycleService.class)
                    && result.stream().noneMatch(known -> known == service))
                {
                    result.add(service);
                }
            }
        }
        return result;
    }
}
