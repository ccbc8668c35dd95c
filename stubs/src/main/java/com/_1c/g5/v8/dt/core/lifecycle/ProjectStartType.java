// Stand-in for the host IDE's API: how a project's lifecycle starts.
package com._1c.g5.v8.dt.core.lifecycle;

/**
 * How a project's lifecycle starts.
 */
public enum ProjectStartType
{
    /** A project that was just created. */
    NEW_PROJECT,
    /** A project imported afresh: what was kept of it before is stale. */
    CLEAN_IMPORT,
    /** An existing project opened as usual. */
    FULL_LOAD
}
