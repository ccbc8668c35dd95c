// Stand-in for the host IDE's API: waits for the data the IDE derives from a project's model.
package com._1c.g5.v8.derived;

import java.util.Collection;
import java.util.Map;

/**
 * Waits for the data derived from a project's model. The stand-in derives nothing of its own: the
 * derived data is computed once the model has no transaction running and has written its changes.
 */
public interface IDerivedDataManager
{
    /**
     * Waits for the derived data of the whole project.
     *
     * @param timeout the longest wait in milliseconds
     * @param wait {@code false} to answer at once whether the data is computed
     * @param segments the kinds of derived data waited for
     * @return {@code true} when the data is computed, {@code false} when the time ran out
     * @throws InterruptedException when the waiting thread is interrupted
     */
    boolean waitComputation(long timeout, boolean wait, String... segments) throws InterruptedException;

    /**
     * Waits for the derived data of some objects.
     *
     * @param scope the kinds of derived data waited for, by object id
     * @param timeout the longest wait in milliseconds
     * @return {@code true} when the data is computed, {@code false} when the time ran out
     * @throws InterruptedException when the waiting thread is interrupted
     */
    boolean waitComputation(Map<Long, Collection<String>> scope, long timeout) throws InterruptedException;
}
