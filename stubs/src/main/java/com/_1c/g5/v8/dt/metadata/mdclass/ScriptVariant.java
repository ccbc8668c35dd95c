// Stand-in for the host IDE's API: the script variant (language of the built-in script) of a configuration.
package com._1c.g5.v8.dt.metadata.mdclass;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The script variant of a configuration; its literal ({@code English}, {@code Russian}) is the
 * value written in {@code .mdo} files.
 */
public enum ScriptVariant implements Enumerator
{
    ENGLISH(0, "English"), //$NON-NLS-1$
    RUSSIAN(1, "Russian"); //$NON-NLS-1$

    private final int value;

    private final String literal;

    ScriptVariant(int value, String literal)
    {
        this.value = value;
        this.literal = literal;
    }

    /**
     * @param literal the literal or the name of a constant
     * @return the constant, or {@code null} when none has that literal or name
     */
    public static ScriptVariant get(String literal)
    {
        for (ScriptVariant variant : values())
        {
            // Matches the constant name too, unlike an EMF-generated get, which compares literals
            // only.
            if (variant.literal.equals(literal) || variant.name().equals(literal))
            {
                return variant;
            }
        }
        return null;
    }

    @Override
    public int getValue()
    {
        return value;
    }

    @Override
    public String getName()
    {
        return name();
    }

    @Override
    public String getLiteral()
    {
        return literal;
    }

    @Override
    public String toString()
    {
        return literal;
    }
}
