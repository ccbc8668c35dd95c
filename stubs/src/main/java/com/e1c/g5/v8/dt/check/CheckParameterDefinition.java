// Stand-in for the host IDE's API: check API, the definition of a check parameter.
package com.e1c.g5.v8.dt.check;

/**
 * A parameter offered by a check: its name and default value (as text). The stand-in does not
 * keep the value type and the title.
 */
public class CheckParameterDefinition
{
    private final String name;

    private final String defaultValue;

    public CheckParameterDefinition(String name, Class<?> type, String defaultValue, String title)
    {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName()
    {
        return name;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }
}
