// Stand-in for the host IDE's API: the parameters of a platform format string, in English and Russian.
package com._1c.g5.v8.dt.core.format;

import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

/**
 * A parameter of a platform format string, named in each script variant, e.g. {@code ND} and
 * {@code ЧЦ} for the number of digits.
 */
@SuppressWarnings("nls")
public enum FormatStringParameter
{
    LOCALE("L", "Л"),
    NUMBER_DIGITS("ND", "ЧЦ"),
    NUMBER_FRACTION_DIGITS("NFD", "ЧДЦ"),
    NUMBER_SHIFT("NS", "ЧС"),
    NUMBER_DECIMAL_SEPARATOR("NDS", "ЧРД"),
    NUMBER_GROUP_SEPARATOR("NGS", "ЧРГ"),
    NUMBER_ZERO("NZ", "ЧН"),
    NUMBER_LEADING_ZERO("NLZ", "ЧВН"),
    NUMBER_GROUPING("NG", "ЧГ"),
    NUMBER_NEGATIVE("NN", "ЧО"),
    NUMBER_FORMAT("NF", "ЧФ"),
    DATE_FORMAT("DF", "ДФ"),
    DATE_LOCAL_FORMAT("DLF", "ДЛФ"),
    DATE_EMPTY("DE", "ДП"),
    BOOLEAN_FALSE("BF", "БЛ"),
    BOOLEAN_TRUE("BT", "БИ");

    private final String name;

    private final String nameRu;

    FormatStringParameter(String name, String nameRu)
    {
        this.name = name;
        this.nameRu = nameRu;
    }

    /**
     * @param name the English or Russian name of a parameter, exactly as written
     * @return the parameter, or {@code null} when none has that name
     */
    public static FormatStringParameter get(String name)
    {
        for (FormatStringParameter parameter : values())
        {
            if (parameter.name.equals(name) || parameter.nameRu.equals(name))
            {
                return parameter;
            }
        }
        return null;
    }

    /**
     * @param scriptVariant the script variant
     * @return the name of the parameter in that script variant
     */
    public String getLocaleName(ScriptVariant scriptVariant)
    {
        return scriptVariant == ScriptVariant.RUSSIAN ? nameRu : name;
    }
}
