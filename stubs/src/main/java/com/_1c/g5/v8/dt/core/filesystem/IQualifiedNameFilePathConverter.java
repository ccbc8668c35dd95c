// Stand-in for the host IDE's API: maps the files of top objects to their qualified names.
package com._1c.g5.v8.dt.core.filesystem;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.xtext.naming.QualifiedName;

/**
 * Maps the {@code .mdo} files of top objects to the objects' qualified names:
 * {@code src/Catalogs/Products/Products.mdo} to {@code Catalog.Products},
 * {@code src/Configuration/Configuration.mdo} to {@code Configuration}.
 */
public interface IQualifiedNameFilePathConverter
{
    /**
     * @param file a workspace file
     * @return the qualified name of the top object it holds, {@code null} for another file
     */
    QualifiedName getFqn(IFile file);

    /**
     * @param path a project-relative path
     * @return the qualified name of the top object the file at that path holds, {@code null} for
     *     another path
     */
    QualifiedName getFqn(IPath path);
}
