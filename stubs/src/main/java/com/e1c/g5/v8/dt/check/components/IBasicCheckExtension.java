// Stand-in for the host IDE's API: check API, an extension that configures a check.
package com.e1c.g5.v8.dt.check.components;

import com.e1c.g5.v8.dt.check.ICheckDefinition;
import com.e1c.g5.v8.dt.check.ext.ITopObjectFilter;

/**
 * Configures a check: adds parameters to its definition or disables it, and may filter the top
 * objects it runs on.
 */
public interface IBasicCheckExtension
{
    /**
     * @param definition the definition of the check being configured
     */
    default void configureContextCollector(ICheckDefinition definition)
    {
        // nothing to configure by default
    }

    /**
     * @return the filter of top objects, {@code null} for none
     */
    default ITopObjectFilter contributeTopObjectFilter()
    {
        return null;
    }
}
