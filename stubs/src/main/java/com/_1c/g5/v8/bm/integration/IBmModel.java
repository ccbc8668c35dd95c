// Stand-in for the host IDE's API: the BM model of a V8 project.
package com._1c.g5.v8.bm.integration;

import com._1c.g5.v8.bm.core.IBmEngine;

/**
 * The BM model of a V8 project: the model objects read from the project's {@code .mdo} files.
 * {@link #execute(AbstractBmTask)} runs a task in a writing transaction.
 */
public interface IBmModel
    extends IBmContext
{
    /**
     * @return the context tasks run in; the stand-in has one per model, the model itself
     */
    IBmContext getGlobalContext();

    /**
     * Runs the task in a read-only transaction of its own.
     *
     * @param <T> the result's type
     * @param task the task, not {@code null}
     * @param wait {@code true} to wait while another thread's transaction holds the model,
     *     {@code false} to fail with {@link IllegalStateException} then
     * @return the task's result
     */
    <T> T executeReadonlyTask(AbstractBmTask<T> task, boolean wait);

    /**
     * @return the model's transaction engine
     */
    IBmEngine getEngine();
}
