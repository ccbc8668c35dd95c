// Stand-in for the host IDE's API: finds the workspace file and project of model objects.
package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * Finds the workspace file and project of model objects and URIs.
 */
public interface IResourceLookup
{
    /**
     * @param object a model object
     * @return the project of the object's resource, {@code null} when it is in no workspace file
     */
    IProject getProject(EObject object);

    /**
     * @param uri a resource's or an object's URI
     * @return the workspace file, {@code null} when the URI is not a {@code platform:/resource/} URI
     */
    IFile getPlatformResource(URI uri);

    /**
     * @param object a model object
     * @return the workspace file of the object's resource, {@code null} when there is none
     */
    IFile getPlatformResource(EObject object);
}
