// Stand-in for the host IDE's API: check API, the parameter values of a check run.
package com.e1c.g5.v8.dt.check;

/**
 * The parameter values a check runs with.
 */
public interface ICheckParameters
{
    /**
     * @param name the name of a parameter
     * @return its value read as a boolean, {@code false} when it has none
     */
    boolean getBoolean(String name);
}
