// Stand-in for the host IDE's API: where a project's model objects are stored.
package com._1c.g5.v8.dt.core.filesystem;

import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.ecore.EObject;

/**
 * Where a project's model objects are stored.
 */
public interface IProjectFileSystemSupport
{
    /**
     * @param object a model object of the project, or a proxy of one
     * @return the project-relative path of the file that holds it, such as
     *     {@code src/Catalogs/Products/Products.mdo}; {@code null} when it is in no file of the project
     */
    IPath getPath(EObject object);
}
