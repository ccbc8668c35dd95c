// Stand-in for the host IDE's API: a transaction over a project's BM model.
package com._1c.g5.v8.bm.core;

import org.eclipse.emf.common.util.URI;

/**
 * A transaction over a BM model, bound to the thread that began it.
 */
public interface IBmTransaction
{
    /**
     * @param uri an object's URI
     * @return the model's object with this URI, {@code null} when there is none
     */
    IBmObject getObjectByUri(URI uri);

    /**
     * @param fqn a fully qualified name, such as {@code Catalog.Products}
     * @return the model's top object with this name, {@code null} when there is none
     */
    IBmObject getTopObjectByFqn(String fqn);

    /**
     * Gives a top object a new fully qualified name; the object is then changed in this
     * transaction.
     *
     * @param object a top object of the model, not {@code null}
     * @param fqn the new name, not {@code null}
     */
    void updateTopObjectFqn(IBmObject object, String fqn);

    /**
     * @param <T> the object's type
     * @param object an object of the model, possibly taken outside the transaction
     * @return the model's object with the same URI, as seen in this transaction
     */
    <T> T toTransactionObject(T object);

    /**
     * Ends the transaction; for a writing transaction the changed resources are saved to their
     * files.
     */
    void commit();
}
