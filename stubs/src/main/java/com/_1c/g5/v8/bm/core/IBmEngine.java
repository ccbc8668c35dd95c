// Stand-in for the host IDE's API: the transaction engine of a project's BM model.
package com._1c.g5.v8.bm.core;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * The transaction engine of a BM model. A thread has at most one transaction of a model at a time.
 */
public interface IBmEngine
{
    /**
     * @return the transaction of this model that the calling thread runs in, {@code null} when none
     */
    IBmTransaction getCurrentTransaction();

    /**
     * Begins a read-only transaction in the calling thread; it ends with
     * {@link IBmTransaction#commit()}.
     *
     * @param wait {@code true} to wait while another thread's transaction holds the model,
     *     {@code false} to fail with {@link IllegalStateException} then
     * @return the transaction
     */
    IBmTransaction beginReadOnlyTransaction(boolean wait);

    /**
     * @param uri the URI of a resource
     * @return the resource with this URI that the model holds, {@code null} when it holds none
     */
    Resource getExternalResource(URI uri);
}
