// Stand-in for the host IDE's API: where BM tasks are run.
package com._1c.g5.v8.bm.integration;

/**
 * Runs BM tasks.
 */
public interface IBmContext
{
    /**
     * Runs the task in a writing transaction of its own, committed when the task returns and
     * rolled back when it throws.
     *
     * @param <T> the result's type
     * @param task the task, not {@code null}
     * @return the task's result
     */
    <T> T execute(AbstractBmTask<T> task);
}
