// Stand-in for the host IDE's API: a transaction over the BM model of a V8 project.
package com._1c.g5.internal.stubs;

import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.bm.core.IBmTransaction;

import org.eclipse.emf.common.util.URI;

/**
 * A transaction of a {@link BmModel}, usable in the thread that began it until it is committed.
 * It works on the model's objects themselves.
 */
final class BmTransaction
    implements IBmTransaction
{
    private final BmModel model;
    private final boolean readOnly;

    BmTransaction(BmModel model, boolean readOnly)
    {
        this.model = model;
        this.readOnly = readOnly;
    }

    boolean isReadOnly()
    {
        return readOnly;
    }

    @Override
    public IBmObject getObjectByUri(URI uri)
    {
        check();
        return model.getObject(uri);
    }

    @Override
    public IBmObject getTopObjectByFqn(String fqn)
    {
        check();
        return model.getTopObject(fqn);
    }

    @Override
    public void updateTopObjectFqn(IBmObject object, String fqn)
    {
        check();
        if (readOnly)
        {
            throw new IllegalStateException("A read-only transaction cannot change the model"); //$NON-NLS-1$
        }
        model.setFqn(object, fqn);
    }

    @Override
    public <T> T toTransactionObject(T object)
    {
        check();
        return model.toModelObject(object);
    }

    @Override
    public void commit()
    {
        check();
        model.end(this, true);
    }

    private void check()
    {
        if (!model.isCurrent(this))
        {
            throw new IllegalStateException("The transaction has ended or runs in another thread"); //$NON-NLS-1$
        }
    }
}
