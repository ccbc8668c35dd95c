package com.e1c.langtool.ignore;

import com.e1c.langtool.collector.FeatureKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

/**
 * The content of a {@code .transignore} file: its lines, some of which are rules. A rule names
 * resources by a path pattern relative to the root given to the constructor (a project-relative
 * path), and optionally one feature key; see {@link TransIgnoreFileUtil} for the file format.
 */
public class TransIgnoreFile
{
    private final IPath root;
    /**
     * Comments and blank lines are kept among the rules in file order; only Rule lines take part
     * in matching.
     */
    private final List<Line> lines = new ArrayList<>();

    /**
     * @param root the project-relative path that the rule patterns are relative to
     */
    public TransIgnoreFile(IPath root)
    {
        this.root = root;
    }

    /**
     * @return the lines in file order; the iterator supports {@code remove()}
     */
    public Iterator<Line> getLines()
    {
        return lines.iterator();
    }

    /**
     * @return {@code true} if the file holds no rule
     */
    public boolean isEmpty()
    {
        // Only rules count, so a file of comments and blank lines is empty.
        return getRules().isEmpty();
    }

    /**
     * @return the rules in file order
     */
    public List<Rule> getRules()
    {
        List<Rule> rules = new ArrayList<>();
        for (Line line : lines)
        {
            if (line instanceof Rule rule)
            {
                rules.add(rule);
            }
        }
        return rules;
    }

    /**
     * @param resourceId the project-relative path of a resource
     * @param featureKey the key of a feature of the resource, {@code null} for the whole resource
     * @return {@code true} if a rule ignores that feature of the resource
     */
    public boolean ignore(IPath resourceId, FeatureKey featureKey)
    {
        // A resource outside the root never matches. For example, root "src/a" with resource
        // "src/a/b/C" leaves segments ["b", "C"].
        if (resourceId == null || !root.isPrefixOf(resourceId))
        {
            return false;
        }
        String[] segments = resourceId.removeFirstSegments(root.segmentCount()).segments();
        // A null key (the whole resource) matches only rules that have no feature key.
        String key = featureKey == null ? null : featureKey.toString();
        for (Line line : lines)
        {
            // The first matching rule decides; no rule can undo another.
            if (line instanceof Rule rule && rule.matchesKey(key) && rule.matchesResource(segments))
            {
                return true;
            }
        }
        return false;
    }

    void clear()
    {
        lines.clear();
    }

    /**
     * @param line the line to add after the last one
     */
    public void add(Line line)
    {
        lines.add(line);
    }

    /**
     * A line of the file that is not a rule: empty or a comment.
     */
    public static class Line
    {
    }

    /**
     * A rule: a resource path pattern and an optional feature key.
     */
    public static final class Rule
        extends Line
    {
        private static final String ANY = "*"; //$NON-NLS-1$
        private static final String ANY_PATH = "**"; //$NON-NLS-1$

        private final String resourcePattern;
        private final String featureKey;
        private final Pattern regex;

        Rule(String resourcePattern, String featureKey)
        {
            this.resourcePattern = resourcePattern;
            this.featureKey = featureKey;
            // Compiled once per rule and reused for every resource matched.
            this.regex = Pattern.compile(toRegex(resourcePattern));
        }

        /**
         * @return the feature key of the rule (its segments joined by dots), empty when the rule
         *         applies to every feature
         */
        public String getFeatureKey()
        {
            // Null is presented as an empty string.
            return featureKey == null ? "" : featureKey; //$NON-NLS-1$
        }

        /**
         * @return {@code true} if the rule applies to every resource
         */
        public boolean anyResource()
        {
            return ANY.equals(resourcePattern) || ANY_PATH.equals(resourcePattern);
        }

        boolean matchesKey(String key)
        {
            if (featureKey == null)
            {
                return true;
            }
            // A key matches itself or any key below it. Rule "Attributes" matches
            // "Attributes.Code.Synonym" but not "AttributesX".
            return key != null && (key.equals(featureKey) || key.startsWith(featureKey + '.'));
        }

        /**
         * A resource matches when its path, or the path of a folder it lies in, matches the
         * pattern.
         */
        boolean matchesResource(String[] segments)
        {
            // This test comes first because it also matches the root itself (no segments), which
            // the loop below never does.
            if (anyResource())
            {
                return true;
            }
            // Each leading part of the path is tried against the whole pattern. Pattern "a/b"
            // matches "a/b" and "a/b/c.txt", but "a" does not match "ab/c".
            StringBuilder path = new StringBuilder();
            for (String segment : segments)
            {
                if (path.length() > 0)
                {
                    path.append('/');
                }
                path.append(segment);
                if (regex.matcher(path).matches())
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * {@code **} matches any part of a path, {@code *} any part of one segment, {@code ?} one
         * character of a segment; any other character matches itself.
         */
        private static String toRegex(String glob)
        {
            StringBuilder regex = new StringBuilder();
            for (int i = 0; i < glob.length(); i++)
            {
                char c = glob.charAt(i);
                // "**" is checked before "*" so it is not read as two single-segment wildcards.
                if (c == '*' && i + 1 < glob.length() && glob.charAt(i + 1) == '*')
                {
                    regex.append(".*"); //$NON-NLS-1$
                    i++;
                }
                else if (c == '*')
                {
                    regex.append("[^/]*"); //$NON-NLS-1$
                }
                else if (c == '?')
                {
                    regex.append("[^/]"); //$NON-NLS-1$
                }
                else
                {
                    // Quoting each character keeps regex metacharacters literal: "." matches only
                    // a dot.
                    regex.append(Pattern.quote(String.valueOf(c)));
                }
            }
            return regex.toString();
        }
    }
}
