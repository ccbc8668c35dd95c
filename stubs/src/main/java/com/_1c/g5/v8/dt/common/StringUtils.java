// Stand-in for the host IDE's API: string helpers.
package com._1c.g5.v8.dt.common;

/**
 * String helpers.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * @param value a string
     * @return whether the string is neither {@code null} nor empty
     */
    public static boolean isNotEmpty(String value)
    {
        return value != null && !value.isEmpty();
    }

    /**
     * @param value a string
     * @return the string with its first character in upper case; {@code null} or empty as given
     */
    public static String capitalize(String value)
    {
        if (value == null || value.isEmpty())
        {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * @param value a string
     * @return whether the string is a valid name of the built-in language: a letter (Latin,
     *         Cyrillic or other) or {@code _} first, then letters, digits and {@code _}
     */
    public static boolean isValidName(String value)
    {
        if (value == null || value.isEmpty())
        {
            return false;
        }
        if (!Character.isLetter(value.charAt(0)) && value.charAt(0) != '_')
        {
            return false;
        }
        for (int i = 1; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_')
            {
                return false;
            }
        }
        return true;
    }
}
