// Stand-in for the host IDE's API: why a project's lifecycle stops.
package com._1c.g5.v8.dt.core.lifecycle;

/**
 * Why a project's lifecycle stops.
 */
public enum ProjectStopType
{
    /** The workspace shuts down. */
    IDE_SHUTDOWN,
    /** The project is closed. */
    PROJECT_CLOSE,
    /** The project is deleted. */
    PROJECT_DELETE
}
