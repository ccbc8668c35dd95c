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
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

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
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * The lifecycle engine. A project's start runs {@link LifecyclePhase#INITIALIZATION}, its stop runs
 * {@link LifecyclePhase#RESOURCE_UNLOADING}, {@link LifecyclePhase#STORAGE_CLOSING} and
 * {@link LifecyclePhase#DISPOSING}: each phase calls, on every OSGi service whose implementation
 * class carries {@link LifecycleService}, its public {@link LifecycleParticipant} methods of that
 * phase with a {@link ProjectContext}. The phases run one request after another in one job of the
 * family {@link #LIFECYCLE_JOB_FAMILY}.
 * <p>
 * Once {@link #activate()}d it follows the workspace: a V8 project that is open at activation, or
 * that is added open or opened later, is started ({@link ProjectStartType#FULL_LOAD}); closing or
 * deleting it stops it ({@link ProjectStopType#PROJECT_CLOSE}, {@link ProjectStopType#PROJECT_DELETE}).
 * {@link #deactivate()} stops the started projects ({@link ProjectStopType#IDE_SHUTDOWN}). A started
 * project is not started again before it is stopped.
 */
public class ServicesOrchestrator
    implements IServicesOrchestrator, IResourceChangeListener
{
    /**
     * The family of the jobs the lifecycle phases run in.
     */
    public static final String LIFECYCLE_JOB_FAMILY = "core-service-lifecycle-job-family"; //$NON-NLS-1$

    private final BundleContext context;
    private final IDtProjectManager dtProjectManager;
    private final Set<IProject> started = ConcurrentHashMap.newKeySet();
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
     * Starts following the workspace and starts the open V8 projects.
     */
    public void activate()
    {
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
            IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
        {
            start(project, ProjectStartType.FULL_LOAD);
        }
    }

    /**
     * Stops following the workspace and stops the started projects with
     * {@link ProjectStopType#IDE_SHUTDOWN}, in the calling thread (the job manager may be shutting
     * down too).
     */
    public void deactivate()
    {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        job.cancel();
        for (IProject project : new ArrayList<>(started))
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
        stop(project, stopType);
        waitForRequests();
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event)
    {
        if (event.getType() == IResourceChangeEvent.PRE_CLOSE || event.getType() == IResourceChangeEvent.PRE_DELETE)
        {
            if (event.getResource() instanceof IProject project)
            {
                stop(project, event.getType() == IResourceChangeEvent.PRE_CLOSE ? ProjectStopType.PROJECT_CLOSE
                    : ProjectStopType.PROJECT_DELETE);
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

    private void start(IProject project, ProjectStartType startType)
    {
        IDtProject dtProject = dtProjectManager.getDtProject(project);
        if (dtProject != null && started.add(project))
        {
            ProjectContext projectContext = new ProjectContext(dtProject, startType, null);
            submit(() -> runPhases(projectContext, LifecyclePhase.INITIALIZATION));
        }
    }

    private void stop(IProject project, ProjectStopType stopType)
    {
        Runnable request = stopRequest(project, stopType);
        if (request != null)
        {
            submit(request);
        }
    }

    /**
     * @return the stop of a started project, {@code null} when the project is not started
     */
    private Runnable stopRequest(IProject project, ProjectStopType stopType)
    {
        IDtProject dtProject = dtProjectManager.getDtProject(project);
        if (dtProject == null || !started.remove(project))
        {
            return null;
        }
        ProjectContext projectContext = new ProjectContext(dtProject, null, stopType);
        return () -> runPhases(projectContext, LifecyclePhase.RESOURCE_UNLOADING, LifecyclePhase.STORAGE_CLOSING,
            LifecyclePhase.DISPOSING);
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

    private void runPhases(ProjectContext projectContext, LifecyclePhase... phases)
    {
        MultiStatus errors = new MultiStatus(getClass().getName(), 0,
            "Lifecycle of " + projectContext.getProject().getWorkspaceProject().getName()); //$NON-NLS-1$
        List<ServiceReference<?>> references = new ArrayList<>();
        try
        {
            List<Object> services = getLifecycleServices(references);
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
     * Gets the lifecycle services from the registry; the references of every service got are added
     * to {@code references}, to be released afterwards.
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
        Set<Object> services = Collections.newSetFromMap(new IdentityHashMap<>());
        List<Object> result = new ArrayList<>();
        for (ServiceReference<?> reference : all == null ? new ServiceReference<?>[0] : all)
        {
            Object service = context.getService(reference);
            if (service != null)
            {
                references.add(reference);
                if (service.getClass().isAnnotationPresent(LifecycleService.class) && services.add(service))
                {
                    result.add(service);
                }
            }
        }
        return result;
    }
}
