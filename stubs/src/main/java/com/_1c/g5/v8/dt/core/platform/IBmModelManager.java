// Stand-in for the host IDE's API: gives the BM models of V8 projects.
package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.bm.integration.IBmModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;

/**
 * Gives the BM models of V8 projects.
 */
public interface IBmModelManager
{
    /**
     * @param project a workspace project
     * @return its model, {@code null} when it is not an open V8 project
     */
    IBmModel getModel(IProject project);

    /**
     * @param uri a {@code platform:/resource/} URI of a resource or an object
     * @return the model of the project the URI points into, {@code null} when there is none
     */
    IBmModel getModel(URI uri);

    /**
     * @param model a model
     * @return its project
     */
    IProject getProject(IBmModel model);

    /**
     * Waits until the project's model has no transaction running and has written its changes to
     * the project's files.
     *
     * @param project a workspace project
     */
    void waitModelSynchronization(IProject project);
}
