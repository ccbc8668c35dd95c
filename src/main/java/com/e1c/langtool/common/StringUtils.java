package com.e1c.langtool.common;

/**
 * String helpers of the translation tool.
 */
public final class StringUtils
{

    private StringUtils()
    {
    }

    /**
     * @param value the string
     * @return {@code true} if the string is {@code null} or empty
     */
    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.isEmpty();
    }

    /**
     * @param value the string
     * @return {@code true} if the string is neither {@code null} nor empty
     */
    public static boolean isNotEmpty(String value)
    {
        return !isNullOrEmpty(value);
    }

    /**
     * @param value the string
     * @return {@code true} if the string is {@code null}, empty or white space only
     */
    public static boolean isBlank(String value)
    {
        return value == null || value.isBlank();
    }

    /**
     * @param value the string
     * @return {@code true} if the string has no letter, digit or underscore (e.g. a separator)
     */
    public static boolean isNotWord(String value)
    {
        // Throws on null, unlike the checks above. The empty string has no word character, so it
        // gives true.
        return value.chars().noneMatch(StringUtils::isWordChar);
    }

    /**
     * A camel case string is one word of letters, digits and underscores that starts with a letter
     * and has a lower case letter followed by an upper case one, e.g. {@code GoodsInStock}.
     *
     * @param value the string
     * @return {@code true} if the string is camel case
     */
    public static boolean isCamelCase(String value)
    {
        // A leading digit or underscore fails, so "_Goods" and "1Goods" are not camel case.
        if (isNullOrEmpty(value) || !Character.isLetter(value.charAt(0))
            || !value.chars().allMatch(StringUtils::isWordChar))
        {
            return false;
        }
        for (int i = 1; i < value.length(); i++)
        {
            // A lower case letter followed by an upper case one is required: "GoodsInStock"
            // matches at "sI" and "iPhone" at "iP". "Goods" and "ABC" give false.
            if (Character.isLowerCase(value.charAt(i - 1)) && Character.isUpperCase(value.charAt(i)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @param value the string, may be {@code null}
     * @return the string with its first character in upper case
     */
    public static String capitalize(String value)
    {
        if (isNullOrEmpty(value))
        {
            return value;
        }
        // Only the first UTF-16 unit is changed, so a first character outside the basic plane
        // stays as it is.
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Joins the words of a text, each capitalized, dropping what is between them:
     * {@code goods in stock} gives {@code GoodsInStock}, {@code Товары на складе} gives
     * {@code ТоварыНаСкладе}.
     *
     * @param text the text, may be {@code null}
     * @return the camel case name, empty when the text has no word
     */
    public static String textToCamelCase(String text)
    {
        StringBuilder result = new StringBuilder();
        if (text == null)
        {
            return ""; //$NON-NLS-1$
        }
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c))
            {
                // The rest of each word keeps its case: "my HTTP server" gives "MyHTTPServer".
                // Underscore is a separator here, so "a_b" gives "AB".
                result.append(wordStart ? Character.toUpperCase(c) : c);
                wordStart = false;
            }
            else
            {
                wordStart = true;
            }
        }
        return result.toString();
    }

    private static boolean isWordChar(int c)
    {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
