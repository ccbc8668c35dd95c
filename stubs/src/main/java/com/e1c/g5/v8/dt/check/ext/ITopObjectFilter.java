// Stand-in for the host IDE's API: check API, decides whether the objects of a top object are checked.
package com.e1c.g5.v8.dt.check.ext;

import com.e1c.g5.v8.dt.check.ICheckParameters;

import org.eclipse.emf.ecore.EObject;

/**
 * Decides whether a check runs on the objects of a top object.
 */
@FunctionalInterface
public interface ITopObjectFilter
{
    /**
     * @param topObject the top object (root of its resource) of the object to check
     * @param parameters the parameter values of the run
     * @return {@code true} to check, {@code false} to skip
     */
    boolean filter(EObject topObject, ICheckParameters parameters);
}
