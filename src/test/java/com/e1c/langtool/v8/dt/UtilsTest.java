/*
 * Checks which placeholders are pulled from NLS strings and from numbered template strings.
 */
package com.e1c.langtool.v8.dt;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/**
 * The parameters of NLS and template strings.
 */
@SuppressWarnings("nls")
public class UtilsTest
{
    @Test
    public void parametersOfStrings()
    {
        // Keys drop the brackets or percent signs; [A] and the trailing 100% give no entry.
        assertEquals(Map.of("Sum", "[Sum]", "Имя", "%Имя%"), Utils.getParamsMapFromNls("Total [Sum] for %Имя%, [A] 100%"));
        assertEquals(Map.of("1", "%1", "12", "%12"), Utils.getStrTemplateParams("%1 of %12"));
    }
}
