// Stand-in for the host IDE's API: a service with an activation and a deactivation step.
package com._1c.g5.wiring;

/**
 * A service that is activated before use and deactivated when it is unregistered.
 */
public interface IManagedService
{
    /**
     * Activates the service.
     */
    void activate();

    /**
     * Deactivates the service.
     */
    void deactivate();
}
