package com.e1c.langtool.ignore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Reads {@code .transignore} files. The file is UTF-8 text, one entry a line:
 * <pre>
 * # a comment; empty lines are skipped too
 * &lt;resource path pattern&gt;[:&lt;feature key&gt;]
 * </pre>
 * The pattern is a path relative to the root of the {@link TransIgnoreFile} (for example
 * {@code Catalogs/Products}); it also covers everything below the path it matches. In a pattern
 * {@code *} matches within one path segment, {@code **} across segments, {@code ?} one character;
 * {@code *} alone (or an empty pattern) matches every resource. The feature key is the dotted key
 * of the features the rule ignores, and of the keys below it; without it the rule ignores every
 * feature. Example, in a subsystem folder:
 * <pre>
 * # nothing in the content of this subsystem is translated
 * *:content
 * </pre>
 */
public final class TransIgnoreFileUtil
{
    private static final String COMMENT = "#"; //$NON-NLS-1$
    private static final String ANY = "*"; //$NON-NLS-1$

    /**
     * Replaces the lines of {@code transIgnore} with those read from the file.
     *
     * @param transIgnore the content to fill
     * @param file the {@code .transignore} file
     * @throws CoreException if the file cannot be opened
     * @throws IOException if the file cannot be read
     */
    public static void load(TransIgnoreFile transIgnore, IFile file) throws CoreException, IOException
    {
        // The content is emptied before the file is opened, so it stays empty when opening fails,
        // and holds only the lines read so far when reading fails.
        transIgnore.clear();
        try (InputStream in = file.getContents(true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
        {
            String text;
            while ((text = reader.readLine()) != null)
            {
                // Every line is added, comments and blank lines too, so the content keeps one
                // entry for each line of the file.
                transIgnore.add(parse(text));
            }
        }
    }

    private static TransIgnoreFile.Line parse(String text)
    {
        String line = text.strip();
        if (line.isEmpty() || line.startsWith(COMMENT))
        {
            return new TransIgnoreFile.Line();
        }
        // Only the first colon splits the line: "Catalogs/Products:a:b" gives the pattern
        // "Catalogs/Products" and the key "a:b".
        int colon = line.indexOf(':');
        // Backslashes become slashes before trimming, so "\Catalogs\Products\" ends up as
        // "Catalogs/Products".
        String pattern = (colon < 0 ? line : line.substring(0, colon)).strip().replace('\\', '/');
        while (pattern.startsWith("/")) //$NON-NLS-1$
        {
            pattern = pattern.substring(1);
        }
        while (pattern.endsWith("/")) //$NON-NLS-1$
        {
            pattern = pattern.substring(0, pattern.length() - 1);
        }
        // A line such as ":content" has nothing left of its pattern and so matches every resource.
        if (pattern.isEmpty())
        {
            pattern = ANY;
        }
        String featureKey = colon < 0 ? null : line.substring(colon + 1).strip();
        // A trailing colon with no key, as in "Catalogs:", ignores every feature, like no colon at
        // all.
        if (featureKey != null && featureKey.isEmpty())
        {
            featureKey = null;
        }
        return new TransIgnoreFile.Rule(pattern, featureKey);
    }

    private TransIgnoreFileUtil()
    {
    }
}
