package com.e1c.langtool.storage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.Properties;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * A Java properties file of a project, UTF-8, kept in memory. It is read again when it changed on
 * disk since it was last read or written (unless it holds unsaved changes) and written through the
 * workspace, its lines sorted; a file left without entries is deleted.
 */
final class PropertiesFile
{

    private final IFile file;

    private Properties properties = new Properties();

    /**
     * This holds the disk time, disk size and workspace stamp at the last read or write. It is
     * null at first, so the first get always reads the file.
     */
    private Object stamp;

    private boolean dirty;

    PropertiesFile(IFile file)
    {
        this.file = file;
    }

    IFile getFile()
    {
        return file;
    }

    /**
     * @return the live entries, read again first when the file changed on disk and nothing is unsaved
     */
    Properties get()
    {
        // Unsaved edits are never replaced by a reload. Changes made on disk in the meantime are
        // overwritten by the next save.
        if (!dirty)
        {
            Object current = currentStamp();
            if (!current.equals(stamp))
            {
                properties = read();
                stamp = current;
            }
        }
        return properties;
    }

    void markDirty()
    {
        dirty = true;
    }

    boolean isDirty()
    {
        return dirty;
    }

    /**
     * Writes the entries, or deletes the file when there are none.
     *
     * @return the bytes written, empty when the file was deleted
     * @throws CoreException when the workspace refuses the change
     */
    byte[] save() throws CoreException
    {
        // With no entries left, the file is deleted rather than written empty. An empty byte array
        // is still returned, so the caller can hash it.
        byte[] bytes = properties.isEmpty() ? new byte[0] : toBytes(properties);
        if (properties.isEmpty())
        {
            if (file.exists())
            {
                file.delete(true, null);
            }
        }
        else if (file.exists())
        {
            file.setContents(new ByteArrayInputStream(bytes), true, false, null);
        }
        else
        {
            createFolders(file.getParent());
            file.create(new ByteArrayInputStream(bytes), true, null);
        }
        // Reset only after the workspace accepted the change; a CoreException leaves the file
        // dirty.
        dirty = false;
        // The stamp is taken after the write, so this object's own change is not mistaken for an
        // outside edit and read again.
        stamp = currentStamp();
        return bytes;
    }

    /**
     * @return the text a properties file of these entries holds: one {@code key=value} line per
     *         entry, escaped as {@link Properties#store(java.io.Writer, String)} does, sorted
     */
    static String toText(Properties properties)
    {
        StringWriter writer = new StringWriter();
        try
        {
            properties.store(writer, null);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        // Comment lines, including the date header that store writes, are dropped and the lines
        // sorted. Equal entries therefore always give equal bytes and an equal hash.
        return Arrays.stream(writer.toString().split("\\R")) //$NON-NLS-1$
            .filter(line -> !line.isEmpty() && !line.startsWith("#")) //$NON-NLS-1$
            .sorted()
            .collect(Collectors.joining("\n", "", "\n")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private static byte[] toBytes(Properties properties)
    {
        return toText(properties).getBytes(StandardCharsets.UTF_8);
    }

    private Properties read()
    {
        Properties result = new Properties();
        Path path = getPath();
        // A file that is missing on disk, or has no local location, reads as no entries.
        if (path != null && Files.isRegularFile(path))
        {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8))
            {
                result.load(reader);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
        return result;
    }

    /**
     * The state of the file: its time and size on disk and its workspace modification stamp.
     */
    private Object currentStamp()
    {
        Path path = getPath();
        FileTime time = null;
        // A missing file stamps as time null and size -1, so the file showing up later counts as a
        // change.
        long size = -1;
        if (path != null && Files.isRegularFile(path))
        {
            try
            {
                time = Files.getLastModifiedTime(path);
                size = Files.size(path);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
        return Arrays.asList(time, size, file.getModificationStamp());
    }

    private Path getPath()
    {
        IPath location = file.getLocation();
        return location == null ? null : location.toFile().toPath();
    }

    private static void createFolders(IContainer container) throws CoreException
    {
        if (container instanceof IFolder && !container.exists())
        {
            // Parent folders are created first, top down. The project itself is not an IFolder, so
            // it is never created here.
            createFolders(container.getParent());
            ((IFolder)container).create(true, true, null);
        }
    }
}
