package com.e1c.langtool.stat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The translation statistics of one project: the file
 * {@code <state location of the bundle>/statistics/<project name>.properties}.
 */
public final class StatisticsManager
{
    private final Path file;

    StatisticsManager(Path file)
    {
        this.file = file;
    }

    /**
     * Deletes the project's statistics; nothing happens when there are none.
     *
     * @throws UncheckedIOException if the file cannot be deleted
     */
    public void removeStatistic()
    {
        try
        {
            // A missing file is not an error; any other failure to delete reaches the caller
            // wrapped as unchecked.
            Files.deleteIfExists(file);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
