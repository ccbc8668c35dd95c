/*
 * Collects each file of an accessible project in parallel, submitting one collectFileRaw task per
 * file and then waiting on the tasks in file order. Progress moves one unit per finished file. The
 * caller's action may run on several pool threads at once. A shared worker monitor lets running
 * tasks see a cancel, either from the caller or from the end of processing.
 */
package com.e1c.langtool.collector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Collects every file of a project through the collecting service, several files at a time: the
 * action is called from several threads. A failing file stops the operation (its error is thrown)
 * unless the parameters say to continue after an error, in which case it is logged.
 */
public final class ProjectMultiThreadCollectingOperation
{
    private static final int MAX_THREADS = 4;

    private final IProject project;
    private final IFeatureValueCollectingService collectingService;
    private final ICollectingParameters parameters;

    private ProjectMultiThreadCollectingOperation(Builder builder)
    {
        this.project = builder.project;
        this.collectingService = builder.collectingService;
        this.parameters = builder.parameters;
    }

    /**
     * @param action receives each collected value
     * @param monitor the progress monitor
     */
    public void process(Consumer<FeatureValue> action, IProgressMonitor monitor)
    {
        processRaw((sourceObject, value) -> action.accept(value), monitor);
    }

    /**
     * @param action receives the source object and each collected value
     * @param monitor the progress monitor
     */
    public void processRaw(BiConsumer<Object, FeatureValue> action, IProgressMonitor monitor)
    {
        List<IFile> files = getFiles();
        SubMonitor subMonitor = SubMonitor.convert(monitor, files.size());
        // Workers get this monitor instead of the caller's, so only this thread reports progress.
        // It reads as cancelled once the caller cancels or the finally block sets it.
        IProgressMonitor workerMonitor = new NullProgressMonitor()
        {
            @Override
            public boolean isCanceled()
            {
                return super.isCanceled() || monitor.isCanceled();
            }
        };
        // The pool has MAX_THREADS workers, or fewer on smaller machines; e.g. two processors give
        // a pool of two.
        ExecutorService executor =
            Executors.newFixedThreadPool(Math.min(MAX_THREADS, Runtime.getRuntime().availableProcessors()));
        try
        {
            List<Future<?>> futures = new ArrayList<>();
            for (IFile file : files)
            {
                // Every file is queued before any result is read, so collecting runs ahead of the
                // wait loop.
                futures.add(executor.submit(() -> collectingService.collectFileRaw(file, parameters, action,
                    workerMonitor)));
            }
            // Results are read in submission order, so futures index i matches files.get(i) when
            // logging. A cancel on the caller's monitor ends the loop between files.
            for (int i = 0; i < futures.size() && !monitor.isCanceled(); i++)
            {
                try
                {
                    futures.get(i).get();
                }
                catch (ExecutionException e)
                {
                    if (!parameters.isContinueAfterFirstError())
                    {
                        // Unchecked causes are rethrown as they are and checked ones are wrapped,
                        // so callers see only runtime exceptions. The finally block then cancels
                        // the remaining tasks.
                        throw e.getCause() instanceof RuntimeException ? (RuntimeException)e.getCause()
                            : new IllegalStateException(e.getCause());
                    }
                    // The error is logged under the failing file's full path, the loop goes on,
                    // and the file still counts as worked.
                    Platform.getLog(ProjectMultiThreadCollectingOperation.class)
                        .error(files.get(i).getFullPath().toString(), e.getCause());
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag for the caller and stops waiting; the finally
                    // block still shuts the pool down.
                    Thread.currentThread().interrupt();
                    return;
                }
                subMonitor.worked(1);
            }
        }
        finally
        {
            // Stops the files still running after an error or a cancel.
            workerMonitor.setCanceled(true);
            // shutdownNow drops queued tasks and interrupts running ones without waiting, so a
            // running task may still call the action briefly after return.
            executor.shutdownNow();
        }
    }

    private List<IFile> getFiles()
    {
        List<IFile> files = new ArrayList<>();
        // A closed or missing project gives an empty list, so processRaw ends with zero work.
        if (!project.isAccessible())
        {
            return files;
        }
        try
        {
            // Returning true for each proxy descends into every folder, and only FILE proxies are
            // added.
            project.accept(proxy -> {
                if (proxy.getType() == IResource.FILE)
                {
                    files.add((IFile)proxy.requestResource());
                }
                return true;
            }, IResource.NONE);
        }
        catch (CoreException e)
        {
            // A failed walk surfaces as an unchecked exception before any task is submitted.
            throw new IllegalStateException(e);
        }
        return files;
    }

    /**
     * Builder of {@link ProjectMultiThreadCollectingOperation}.
     */
    public static final class Builder
    {
        private IProject project;
        private IFeatureValueCollectingService collectingService;
        private ICollectingParameters parameters;

        private Builder()
        {
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public Builder project(IProject project)
        {
            this.project = project;
            return this;
        }

        public Builder collectingService(IFeatureValueCollectingService collectingService)
        {
            this.collectingService = collectingService;
            return this;
        }

        public Builder parameters(ICollectingParameters parameters)
        {
            this.parameters = parameters;
            return this;
        }

        public ProjectMultiThreadCollectingOperation build()
        {
            return new ProjectMultiThreadCollectingOperation(this);
        }
    }
}
