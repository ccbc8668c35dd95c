package com.e1c.langtool.v8.dt.internal.documentprocessingsettings;

import com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.Assert;

/**
 * Implementation of document processing settings manager.
 * This implementation is not persistent and uses lock counters
 * to block processing. This allows to use this manager to temporary locking document processing operations.
 */
public class DocumentProcessingSettingsManager
    implements IDocumentProcessingSettingsManager
{
    /**
     * Count of outstanding load-time locks. Processing is enabled only while it is zero, so nested
     * or overlapping callers can each lock and unlock without releasing the others.
     */
    private final AtomicInteger loadtimeProcessingLock = new AtomicInteger(0);
    /**
     * Same counting rule as the load-time counter, but for save-time processing.
     */
    private final AtomicInteger savetimeProcessingLock = new AtomicInteger(0);

    /*
     * (non-Javadoc)
     * @see
     * com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager#isDocumentLoadProcessingEnabled()
     */
    @Override
    public boolean isDocumentLoadProcessingEnabled()
    {
        // Any positive count means at least one caller still holds a lock. Nothing here is
        // persisted, so a new manager always starts enabled.
        if (loadtimeProcessingLock.get() == 0)
        {
            return true;
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager#isDocumentSaveProcessingEnabled()
     */
    @Override
    public boolean isDocumentSaveProcessingEnabled()
    {
        if (savetimeProcessingLock.get() == 0)
        {
            return true;
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager#lockDocumentLoadProcessing()
     */
    @Override
    public void lockDocumentLoadProcessing()
    {
        // Each call must be paired with exactly one unlock call, typically in a finally block. Two
        // locks need two unlocks before processing is enabled again.
        loadtimeProcessingLock.incrementAndGet();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager#unlockDocumentLoadProcessing()
     */
    @Override
    public void unlockDocumentLoadProcessing()
    {
        // The counter is decremented only while positive, so an unlock called more times than
        // lock leaves it at 0 and fails with an IllegalArgumentException from Assert.isLegal.
        int oldValue = loadtimeProcessingLock.getAndUpdate(value -> value > 0 ? value - 1 : value);
        Assert.isLegal(oldValue > 0, "Loadtime processing lock underflow"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see
     * com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager#lockDocumentSaveProcessing()
     */
    @Override
    public void lockDocumentSaveProcessing()
    {
        savetimeProcessingLock.incrementAndGet();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager#unlockDocumentSaveProcessing()
     */
    @Override
    public void unlockDocumentSaveProcessing()
    {
        // Checks the count before the decrement, so an unmatched unlock throws
        // IllegalArgumentException and leaves the counter at 0.
        int oldValue = savetimeProcessingLock.getAndUpdate(value -> value > 0 ? value - 1 : value);
        Assert.isLegal(oldValue > 0, "Savetime processing lock underflow"); //$NON-NLS-1$
    }
}
