/*
 * Tests that document load processing and save processing each keep their own lock count and are
 * enabled only when that count is zero. An unlock that has no matching lock is refused with an
 * IllegalArgumentException. Both tests use the shared service instance and expect it to start with
 * no locks.
 */
package com.e1c.langtool.v8.dt.internal.documentprocessingsettings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.e1c.langtool.v8.dt.TestProjects;
import com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager;

/**
 * Load and save processing are suspended by counted locks.
 */
public class DocumentProcessingSettingsManagerTest
{
    @Test
    public void locksSuspendProcessingUntilMatchingUnlock() throws Exception
    {
        IDocumentProcessingSettingsManager manager = TestProjects.service(IDocumentProcessingSettingsManager.class);
        // Two load locks and one save lock, so one unlock of each later leaves load locked and
        // save free.
        manager.lockDocumentLoadProcessing();
        manager.lockDocumentLoadProcessing();
        manager.lockDocumentSaveProcessing();
        assertFalse(manager.isDocumentLoadProcessingEnabled());
        assertFalse(manager.isDocumentSaveProcessingEnabled());
        manager.unlockDocumentLoadProcessing();
        manager.unlockDocumentSaveProcessing();
        assertFalse(manager.isDocumentLoadProcessingEnabled());
        assertTrue(manager.isDocumentSaveProcessingEnabled());
        // The second load unlock brings its count to zero.
        manager.unlockDocumentLoadProcessing();
        assertTrue(manager.isDocumentLoadProcessingEnabled());
    }

    @Test
    public void unmatchedUnlockIsRefusedAndChangesNothing() throws Exception
    {
        IDocumentProcessingSettingsManager manager = TestProjects.service(IDocumentProcessingSettingsManager.class);
        // Both unlock methods are checked in turn, and each must throw before anything is locked.
        for (Runnable unlock : new Runnable[] { manager::unlockDocumentLoadProcessing,
            manager::unlockDocumentSaveProcessing })
        {
            try
            {
                unlock.run();
                fail("An unmatched unlock must be refused"); //$NON-NLS-1$
            }
            catch (IllegalArgumentException e)
            {
                // refused
            }
        }
        // The refused unlocks did not push either count below zero, so both kinds stay enabled.
        assertTrue(manager.isDocumentLoadProcessingEnabled());
        assertTrue(manager.isDocumentSaveProcessingEnabled());
    }
}
