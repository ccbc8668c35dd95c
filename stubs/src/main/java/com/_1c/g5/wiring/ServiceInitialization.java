// Stand-in for the host IDE's API: runs a plug-in's service initialization in a background job.
package com._1c.g5.wiring;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs service initialization outside the bundle activator. A bundle is often started while the
 * OSGi runtime is still registering the services the initialization needs (for example its own
 * Declarative Services components), so the work runs in a job. The job belongs to the family
 * {@code ServiceInitialization.class}: {@code Job.getJobManager().join(ServiceInitialization.class, null)}
 * waits for it.
 */
public final class ServiceInitialization
{
    private ServiceInitialization()
    {
    }

    /**
     * Schedules the initialization.
     *
     * @param initialization the work, not {@code null}
     */
    public static void schedule(Runnable initialization)
    {
        Job job = new Job("Service initialization") //$NON-NLS-1$
        {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                initialization.run();
                return Status.OK_STATUS;
            }

            @Override
            public boolean belongsTo(Object family)
            {
                return family == ServiceInitialization.class;
            }
        };
        job.setSystem(true);
        job.schedule();
    }
}
