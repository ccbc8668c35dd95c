// Stand-in for the host IDE's API: the phases of a project's lifecycle.
package com._1c.g5.v8.dt.lifecycle;

/**
 * Phases of a project's lifecycle. A start runs {@link #INITIALIZATION}; a stop runs
 * {@link #RESOURCE_UNLOADING}, {@link #STORAGE_CLOSING} and {@link #DISPOSING} in this order.
 */
public enum LifecyclePhase
{
    /** The project starts. */
    INITIALIZATION,
    /** The project's resources are unloaded. */
    RESOURCE_UNLOADING,
    /** The project's storages are closed. */
    STORAGE_CLOSING,
    /** The project's services release what they keep of it. */
    DISPOSING
}
