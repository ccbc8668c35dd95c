// Stand-in for the host IDE's API: a unit of work run in a transaction of a BM model.
package com._1c.g5.v8.bm.integration;

import com._1c.g5.v8.bm.core.IBmTransaction;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A unit of work run by a BM model in a transaction of its own.
 *
 * @param <T> the result's type
 */
public abstract class AbstractBmTask<T>
{
    /**
     * Creates a task.
     */
    protected AbstractBmTask()
    {
    }

    /**
     * Creates a named task; the stand-in does not keep the name.
     *
     * @param name the name, may be {@code null}
     */
    protected AbstractBmTask(String name)
    {
    }

    /**
     * Does the work.
     *
     * @param transaction the transaction the task runs in, not {@code null}
     * @param monitor the progress monitor, not {@code null}
     * @return the result
     */
    public abstract T execute(IBmTransaction transaction, IProgressMonitor monitor);
}
