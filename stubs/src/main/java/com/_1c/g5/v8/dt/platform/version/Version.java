// Stand-in for the host IDE's API: a platform runtime version such as 8.3.24.
package com._1c.g5.v8.dt.platform.version;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A platform runtime version: major, minor and micro numbers, written {@code 8.3.24}.
 */
public final class Version
{
    private static final Pattern PATTERN = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?"); //$NON-NLS-1$

    private final int major;

    private final int minor;

    private final int micro;

    private Version(int major, int minor, int micro)
    {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    /**
     * @param text the version, {@code 8.3.24} or {@code 8.3} (micro 0); surrounding spaces are ignored
     * @return the version
     * @throws IllegalArgumentException when the text is not a version
     */
    public static Version create(String text)
    {
        Matcher matcher = text == null ? null : PATTERN.matcher(text.trim());
        if (matcher == null || !matcher.matches())
        {
            throw new IllegalArgumentException("Not a runtime version: " + text); //$NON-NLS-1$
        }
        return new Version(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
            matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3)));
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Version other && major == other.major && minor == other.minor
            && micro == other.micro;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(major, minor, micro);
    }

    @Override
    public String toString()
    {
        return major + "." + minor + "." + micro; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
