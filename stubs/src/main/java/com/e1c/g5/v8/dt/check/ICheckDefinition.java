// Stand-in for the host IDE's API: check API, the definition of a check that its extensions configure.
package com.e1c.g5.v8.dt.check;

/**
 * The definition of a check: its parameters and whether it is enabled.
 */
public interface ICheckDefinition
{
    void addParameterDefinition(CheckParameterDefinition definition);

    void setEnabled(boolean enabled);
}
