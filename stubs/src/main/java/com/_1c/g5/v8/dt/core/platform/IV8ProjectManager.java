// Stand-in for the host IDE's API: finds the V8 project of a workspace project or a model object.
package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;

/**
 * Finds V8 projects.
 */
public interface IV8ProjectManager
{
    /**
     * @param project a workspace project
     * @return the V8 project, {@code null} when the project is not an open V8 project
     */
    IV8Project getProject(IProject project);

    /**
     * @param object a model object
     * @return the V8 project of the object's resource, {@code null} when there is none
     */
    IV8Project getProject(EObject object);
}
