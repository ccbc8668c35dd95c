// Stand-in for the host IDE's API: a model object held by a project's BM model.
package com._1c.g5.v8.bm.core;

import org.eclipse.emf.ecore.EObject;

/**
 * A model object of a project's BM model.
 */
public interface IBmObject
    extends EObject
{
    /**
     * @return the fully qualified name of a top object, such as {@code Catalog.Products};
     *     {@code null} for an object that is not a top object
     */
    String bmGetFqn();

    /**
     * @return the object's id in its model, {@code -1} when no model holds it
     */
    long bmGetId();

    /**
     * @return whether the object is a top object: the root of its own resource
     */
    boolean bmIsTop();

    /**
     * @return the engine of the model that holds the object, {@code null} when none does
     */
    IBmEngine bmGetEngine();
}
