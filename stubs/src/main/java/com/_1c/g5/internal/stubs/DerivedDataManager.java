// Stand-in for the host IDE's API: waits for the data derived from a V8 project's model.
package com._1c.g5.internal.stubs;

import com._1c.g5.v8.derived.IDerivedDataManager;

import java.util.Collection;
import java.util.Map;

/**
 * The derived data manager of a {@link BmModel}. The stand-in derives nothing of its own, so any
 * derived data is computed as soon as the model has no transaction running and has written the
 * files of the committed ones.
 */
final class DerivedDataManager
    implements IDerivedDataManager
{
    private final BmModel model;

    DerivedDataManager(BmModel model)
    {
        this.model = model;
    }

    @Override
    public boolean waitComputation(long timeout, boolean wait, String... segments) throws InterruptedException
    {
        return model.waitIdle(wait ? timeout : 0);
    }

    @Override
    public boolean waitComputation(Map<Long, Collection<String>> scope, long timeout) throws InterruptedException
    {
        return model.waitIdle(timeout);
    }
}
