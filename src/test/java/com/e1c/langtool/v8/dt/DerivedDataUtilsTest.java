/*
 * Imports project P once for the class and deletes it afterwards. The test holds the project's BM
 * model with a read-only task on another thread, then calls DerivedDataUtils.waitComputation with
 * a limit of 100. It expects a RuntimeException whose message contains "Timeout". Two latches set
 * the order: the task first signals that it is running, and it stays blocked until the test
 * releases it.
 */
package com.e1c.langtool.v8.dt;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.AbstractBmTask;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IDerivedDataManagerProvider;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com.e1c.langtool.v8.dt.DerivedDataUtils.DerivedDataAttr;
import com.google.common.util.concurrent.Uninterruptibles;

/**
 * Waiting for the host's derived data of a BM object times out.
 */
public class DerivedDataUtilsTest
{
    /**
     * Shared by the test and the AfterClass cleanup.
     */
    private static IProject project;

    @BeforeClass
    public static void importProject() throws Exception
    {
        project = TestProjects.importProject("P", "P"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @AfterClass
    public static void deleteProject() throws Exception
    {
        TestProjects.delete(project);
    }

    @Test
    public void waitComputationTimesOut() throws Exception
    {
        EObject configuration = TestProjects.service(IConfigurationProvider.class).getConfiguration(project);

        // A task running in another thread keeps the data from being computed: the wait times out.
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        IBmModel model = TestProjects.service(IBmModelManager.class).getModel(project);
        Thread holder = new Thread(() -> model.executeReadonlyTask(new AbstractBmTask<Void>()
            {
                @Override
                public Void execute(IBmTransaction transaction, IProgressMonitor monitor)
                {
                    running.countDown();
                    // The wait is uninterruptible, so an interrupt cannot end the task and free
                    // the model while the test still waits.
                    Uninterruptibles.awaitUninterruptibly(release);
                    return null;
                }
            }, true));
        holder.start();
        // This makes the test wait until the task holds the model. Otherwise the derived data
        // could be computed first, and the outcome would depend on timing.
        running.await();
        try
        {
            DerivedDataUtils.waitComputation(TestProjects.service(IDerivedDataManagerProvider.class),
                TestProjects.service(IResourceLookup.class),
                new DerivedDataAttr(configuration, 100, DerivedDataUtils.MD_SEGMENTS));
            // Reached only if the wait returns normally instead of timing out.
            fail("The wait must time out"); //$NON-NLS-1$
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("Timeout")); //$NON-NLS-1$
        }
        finally
        {
            // Releasing in finally ends the holder even when the assertion fails. The join then
            // makes sure the model is free before the project is deleted.
            release.countDown();
            holder.join();
        }
    }
}
