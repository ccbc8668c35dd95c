/*
 * Checks that project lifecycle events sent through the services orchestrator keep or delete the
 * project's statistics properties file and drop the cached collecting results. Setup imports P,
 * resolves that file under the state location of the DtStatisticsService bundle, and fetches the
 * orchestrator. Teardown removes the file and the project. The single test works through a fixed
 * order of stops and starts. The cache is checked by object identity: while it holds, collect()
 * returns the very same first FeatureValue, and after a reset it returns a new one.
 */
package com.e1c.langtool.v8.dt.internal.stat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.FrameworkUtil;

import com._1c.g5.v8.dt.core.lifecycle.ProjectStartType;
import com._1c.g5.v8.dt.core.lifecycle.ProjectStopType;
import com._1c.g5.v8.dt.lifecycle.IServicesOrchestrator;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.v8.dt.TestProjects;

/**
 * The host's lifecycle resets a project's translation statistics and its collecting cache.
 */
public class DtStatisticsServiceTest
{
    /**
     * Imported anew for each test by importProject and deleted by deleteProject.
     */
    private IProject project;
    /**
     * Absolute path of P's statistics file; the test creates it itself with writeStatistics.
     */
    private Path statistics;
    private IServicesOrchestrator orchestrator;

    @Before
    public void importProject() throws Exception
    {
        project = TestProjects.importProject("P", "P"); //$NON-NLS-1$ //$NON-NLS-2$
        // The file name is built from the literal P, so it must follow the project name given to
        // importProject above.
        statistics = Platform.getStateLocation(FrameworkUtil.getBundle(DtStatisticsService.class)).toFile().toPath()
            .resolve("statistics/P.properties"); //$NON-NLS-1$
        // Drives the stop and start events whose effects the test asserts.
        orchestrator = TestProjects.service(IServicesOrchestrator.class);
    }

    @After
    public void deleteProject() throws Exception
    {
        // deleteIfExists is used because the test ends with the file already deleted, and a failed
        // run may leave it in place.
        Files.deleteIfExists(statistics);
        TestProjects.delete(project);
    }

    @Test
    public void cleanImportAndStorageCloseResetStatisticsAndCache() throws Exception
    {
        // Starting from a stopped project means the statistics written next are already on disk
        // when the following full-load start runs.
        orchestrator.stopProject(project, ProjectStopType.IDE_SHUTDOWN);
        writeStatistics();
        // Collected with the cache on, so the identity of this value marks the cache's current
        // content.
        FeatureValue cached = collect();
        // A full-load start leaves both the file and the cache as they were.
        orchestrator.startProject(project, ProjectStartType.FULL_LOAD);
        assertTrue(Files.exists(statistics));
        // assertSame passes only if the value is served from the cache rather than collected
        // again.
        assertSame(cached, collect());

        // An IDE shutdown keeps the statistics; any storage close clears the cache.
        orchestrator.stopProject(project, ProjectStopType.IDE_SHUTDOWN);
        // An IDE shutdown leaves the file on disk.
        assertTrue(Files.exists(statistics));
        // Any value collected after the shutdown is a new object, which shows the cache was
        // emptied.
        assertNotSame(cached, collect());

        // The cache is filled again, so that a new object after the next start shows that the
        // start reset it, not the earlier stop.
        cached = collect();
        // A clean-import start deletes the statistics file and resets the cache.
        orchestrator.startProject(project, ProjectStartType.CLEAN_IMPORT);
        assertFalse(Files.exists(statistics));
        assertNotSame(cached, collect());

        // The file is written again, so its removal can only come from the project close that
        // follows.
        writeStatistics();
        orchestrator.stopProject(project, ProjectStopType.PROJECT_CLOSE);
        // A project close deletes the statistics, unlike an IDE shutdown.
        assertFalse(Files.exists(statistics));
    }

    private void writeStatistics() throws Exception
    {
        // The statistics folder may not exist yet; createDirectories does nothing if it already
        // does.
        Files.createDirectories(statistics.getParent());
        // Any content will do, because the test checks only whether the file exists.
        Files.writeString(statistics, "translated=1\n"); //$NON-NLS-1$
    }

    /** Collects a catalog's file with the cache on; the first value collected. */
    private FeatureValue collect() throws Exception
    {
        // Collects both model and interface values, in P's interface languages, with enableCache
        // so that repeated calls can return the same objects.
        ICollectingParameters parameters = CollectingParameters.builder().collectModel().collectInterface()
            .setLanguages(TestProjects.service(ITranslatingProjectManager.class).getProject(project)
                .getInterfaceLanguages())
            .enableCache()
            .build();
        List<FeatureValue> values = new ArrayList<>();
        // values::add receives each collected value in the order the service gives them.
        TestProjects.service(IFeatureValueCollectingService.class).collectFile(
            project.getFile("src/Catalogs/Products/Products.mdo"), parameters, values::add, new NullProgressMonitor()); //$NON-NLS-1$
        // Fails with an assertion, not an index error, if the catalog file gave no values.
        assertFalse(values.isEmpty());
        return values.get(0);
    }
}
