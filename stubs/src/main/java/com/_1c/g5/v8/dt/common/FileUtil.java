// Stand-in for the host IDE's API: workspace folder helpers.
package com._1c.g5.v8.dt.common;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * Creates and removes workspace folders.
 */
public final class FileUtil
{
    private FileUtil()
    {
    }

    /**
     * Deletes the container when it is an existing folder without members; projects and the
     * workspace root are never deleted.
     *
     * @param container the container, may be {@code null}
     * @throws CoreException when the folder cannot be read or deleted
     */
    public static void cleanFolderIfEmpty(IContainer container) throws CoreException
    {
        if (container instanceof IFolder && container.exists() && container.members().length == 0)
        {
            container.delete(true, null);
        }
    }

    /**
     * Creates the missing folders above the file, outermost first.
     *
     * @param file the file
     * @throws CoreException when a folder cannot be created
     */
    public static void createParentFolders(IFile file) throws CoreException
    {
        IContainer parent = file.getParent();
        if (parent instanceof IFolder && !parent.exists())
        {
            createFolder((IFolder)parent);
        }
    }

    private static void createFolder(IFolder folder) throws CoreException
    {
        IContainer parent = folder.getParent();
        if (parent instanceof IFolder && !parent.exists())
        {
            createFolder((IFolder)parent);
        }
        folder.create(true, true, null);
    }
}
