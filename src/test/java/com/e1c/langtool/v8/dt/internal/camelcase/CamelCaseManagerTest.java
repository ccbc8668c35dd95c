/*
 * Tests the camel-case cache by calling the provider's translate method, stopping and starting
 * project P through the services orchestrator, and then checking the cache file on disk. A global
 * job listener counts how often the computation job is scheduled, which tells a reused cache apart
 * from a rebuilt one. Every test starts from a fresh import of P and a dictionary with one pair,
 * so the first translation always yields "GoodsInStock". The tests cover a restart, a restart
 * followed by deleting a second project imported from P's data, and the file being removed on
 * clean import and on close.
 */
package com.e1c.langtool.v8.dt.internal.camelcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com._1c.g5.v8.dt.core.lifecycle.ProjectStartType;
import com._1c.g5.v8.dt.core.lifecycle.ProjectStopType;
import com._1c.g5.v8.dt.lifecycle.IServicesOrchestrator;
import com.e1c.langtool.external.IExternalTranslationManager;
import com.e1c.langtool.external.IExternalTranslationProvider;
import com.e1c.langtool.v8.dt.TestProjects;
import com.e1c.langtool.v8.dt.internal.DtPlugin;

/**
 * The camel-case cache is a MapDB file under the plug-in's state location, kept across the
 * lifecycle, rebuilt when a translation file changes and dropped on clean import and project close.
 */
public class CamelCaseManagerTest
{
    /**
     * Written in setUp and rewritten in one test; the rewrite is what makes the next translation
     * rebuild the cache.
     */
    private static final String DICTIONARY = "src/common.en.lsdict"; //$NON-NLS-1$
    /**
     * Compared for equality with the names of scheduled jobs, so a renamed job would leave the
     * count at zero and the count assertions would fail.
     */
    private static final String COMPUTING = "Computing the interface camel case cache"; //$NON-NLS-1$

    private IProject project;
    private IExternalTranslationProvider provider;
    private IServicesOrchestrator orchestrator;
    /**
     * Its path segments match the project name and the ru-to-en pair used by every translate call
     * here; the file need not exist when setUp runs.
     */
    private File cache;

    @Before
    public void setUp() throws Exception
    {
        project = TestProjects.importProject("P", "P"); //$NON-NLS-1$ //$NON-NLS-2$
        // The escaped spaces keep the whole phrase as one key, so the camel-cased "ТоварыНаСкладе"
        // splits into the three words of the phrase and comes out as "GoodsInStock".
        TestProjects.write(project, DICTIONARY, "Товары\\ на\\ складе=Goods in stock\n"); //$NON-NLS-1$
        provider = TestProjects.service(IExternalTranslationManager.class).getTranslationProviderRegistry()
            .getExternalTranslationProvider("CamelCaseInterfaceProvider"); //$NON-NLS-1$
        orchestrator = TestProjects.service(IServicesOrchestrator.class);
        cache = DtPlugin.getDefault().getStateLocation().append("camelcase/P/ru-en").toFile(); //$NON-NLS-1$
    }

    @After
    public void tearDown() throws Exception
    {
        TestProjects.delete(project);
    }

    @Test
    public void cacheIsReusedAfterDisposeAndRebuiltOnTranslationChange() throws Exception
    {
        // Job listeners are called from job manager threads, so a copy-on-write list lets the test
        // thread read the count while jobs add to it.
        List<String> computations = new CopyOnWriteArrayList<>();
        IJobChangeListener listener = new JobChangeAdapter()
        {
            @Override
            public void scheduled(IJobChangeEvent event)
            {
                // Only schedules of the computation job are counted; every other job in the
                // workspace is ignored.
                if (COMPUTING.equals(event.getJob().getName()))
                {
                    computations.add(COMPUTING);
                }
            }
        };
        // Registered before the first translate so that the first computation is counted too.
        Job.getJobManager().addJobChangeListener(listener);
        try
        {
            assertEquals(List.of("GoodsInStock"), provider.translate("ТоварыНаСкладе", "ru", "en")); //$NON-NLS-1$
            assertTrue(cache.isFile());
            // An IDE shutdown followed by a full load stands in for a restart; the file must
            // survive it so that the second call can read it.
            orchestrator.stopProject(project, ProjectStopType.IDE_SHUTDOWN);
            orchestrator.startProject(project, ProjectStartType.FULL_LOAD);
            assertEquals(List.of("GoodsInStock"), provider.translate("ТоварыНаСкладе", "ru", "en")); //$NON-NLS-1$
            // Two translations but one computation: the second answer came from the stored file.
            assertEquals(1, computations.size());

            // A new value for the same key must invalidate the stored cache, which gives a second
            // computation and the new answer.
            TestProjects.write(project, DICTIONARY, "Товары\\ на\\ складе=Goods on hand\n"); //$NON-NLS-1$
            assertEquals(List.of("GoodsOnHand"), provider.translate("ТоварыНаСкладе", "ru", "en")); //$NON-NLS-1$
            assertEquals(2, computations.size());
        }
        finally
        {
            // Removed in finally so the global listener does not outlive the test, even when an
            // assertion fails.
            Job.getJobManager().removeJobChangeListener(listener);
        }
    }

    @Test
    public void changesAreFollowedAfterAnotherProjectIsDeleted() throws Exception
    {
        // started as after a restart, P has no provider until it is asked
        orchestrator.stopProject(project, ProjectStopType.IDE_SHUTDOWN);
        orchestrator.startProject(project, ProjectStartType.FULL_LOAD);
        // Imports a second project from P's test data and deletes it at once; P must keep
        // following its own dictionary afterwards.
        TestProjects.delete(TestProjects.importProject("P", "X")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(List.of("GoodsInStock"), provider.translate("ТоварыНаСкладе", "ru", "en")); //$NON-NLS-1$
        TestProjects.write(project, DICTIONARY, "Товары\\ на\\ складе=Goods on hand\n"); //$NON-NLS-1$
        assertEquals(List.of("GoodsOnHand"), provider.translate("ТоварыНаСкладе", "ru", "en")); //$NON-NLS-1$
    }

    @Test
    public void cleanImportAndCloseDropCacheFiles() throws Exception
    {
        provider.translate("ТоварыНаСкладе", "ru", "en"); //$NON-NLS-1$
        assertTrue(cache.isFile());
        orchestrator.stopProject(project, ProjectStopType.IDE_SHUTDOWN);
        // Unlike the full load in the other tests, a clean import deletes the file that the
        // shutdown stop left in place.
        orchestrator.startProject(project, ProjectStartType.CLEAN_IMPORT);
        assertFalse(cache.exists());

        // Translating again recreates the file, so the close check starts from an existing file.
        provider.translate("ТоварыНаСкладе", "ru", "en"); //$NON-NLS-1$
        assertTrue(cache.isFile());
        project.close(null);
        // Lets the lifecycle handle the close before the file is checked.
        TestProjects.waitLifecycle();
        assertFalse(cache.exists());
    }
}
