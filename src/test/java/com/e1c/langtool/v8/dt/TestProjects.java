package com.e1c.langtool.v8.dt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.AbstractBmTask;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EObject;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Test helper: imports sample projects of {@code src/test/data} into the test workspace, as the
 * host does when a user imports a project, and reaches services through the OSGi registry.
 */
public final class TestProjects
{
    /**
     * Job family joined by waitLifecycle. The join returns at once when no job of this family is
     * running or waiting.
     */
    private static final String LIFECYCLE_FAMILY = "core-service-lifecycle-job-family"; //$NON-NLS-1$

    private TestProjects()
    {
    }

    /**
     * Copies the sample project folder {@code data} into the workspace under the name
     * {@code name}, creates and opens it, and waits for the host's lifecycle jobs.
     */
    public static IProject importProject(String data, String name) throws CoreException, IOException
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // The copy goes straight under the workspace root, which is the default location of a
        // project called name.
        Path target = Paths.get(workspace.getRoot().getLocation().toOSString(), name);
        // The testdata.dir system property must be set by the test launch, or this call fails.
        copy(Paths.get(System.getProperty("testdata.dir"), data), target); //$NON-NLS-1$
        IProjectDescription description =
            workspace.loadProjectDescription(new org.eclipse.core.runtime.Path(target.resolve(".project").toString())); //$NON-NLS-1$
        // The name is set explicitly, so the project is called name whatever its .project says.
        description.setName(name);
        // A null location keeps the project at its default location, which is the folder just
        // copied.
        description.setLocation(null);
        IProject project = workspace.getRoot().getProject(name);
        project.create(description, null);
        project.open(null);
        // Returns only after the lifecycle jobs started by the open have finished, so services
        // already see the project.
        waitLifecycle();
        return project;
    }

    /** Deletes the project and its files, and waits for the host's lifecycle jobs. */
    public static void delete(IProject project) throws CoreException
    {
        // The first flag deletes the files on disk as well. That way a later import under the same
        // name starts from a fresh copy. The second flag forces the deletion even if the workspace
        // is out of sync.
        project.delete(true, true, null);
        waitLifecycle();
    }

    /** Writes a project file and refreshes it in the workspace. */
    public static void write(IProject project, String path, String content) throws IOException, CoreException
    {
        Path file = Paths.get(project.getLocation().toOSString(), path);
        Files.createDirectories(file.getParent());
        // For a new file this is 0, which the write always changes, so no bump is needed for new
        // files.
        long before = file.toFile().lastModified();
        Files.writeString(file, content);
        if (file.toFile().lastModified() == before)
        {
            // the refresh sees a change by its last-modified time only
            file.toFile().setLastModified(before + 1000);
        }
        // Depth is infinite, so folders just made by createDirectories are picked up along with
        // the file.
        project.refreshLocal(IResource.DEPTH_INFINITE, null);
        waitLifecycle();
    }

    /**
     * Blocks until the lifecycle job family is done. An interrupt ends the wait early and is set
     * again on the thread instead of being thrown.
     */
    public static void waitLifecycle()
    {
        try
        {
            Job.getJobManager().join(LIFECYCLE_FAMILY, null);
        }
        catch (InterruptedException e)
        {
            // Restoring the flag lets the caller's next sleep or join see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /** The top object of a V8 project's BM model, e.g. {@code Catalog.Products}, read in a task of the model. */
    public static EObject topObject(IProject project, String fqn) throws InterruptedException
    {
        return service(IBmModelManager.class).getModel(project).executeReadonlyTask(new AbstractBmTask<EObject>()
        {
            @Override
            public EObject execute(IBmTransaction transaction, IProgressMonitor monitor)
            {
                return transaction.getTopObjectByFqn(fqn);
            }
        }, true);
    }

    /** The language of the code among the project's translation languages. */
    public static TranslateLanguage language(IProject project, String code) throws InterruptedException
    {
        ITranslatingProject translating = service(ITranslatingProjectManager.class).getProject(project);
        // The default language is searched first, so it wins over an interface language with the
        // same code. Null languages are skipped, and no match throws NoSuchElementException.
        return Stream.concat(Stream.of(translating.getDefaultLanguage()), translating.getInterfaceLanguages().stream())
            .filter(language -> language != null && code.equals(language.getLanguageCode()))
            .findFirst()
            .orElseThrow();
    }

    /**
     * A key of a value of the project's configuration feature {@code feature}: {@code Name} (a
     * camel-case model feature) or {@code Synonym} (an interface feature).
     */
    public static ContextTranslationKey configurationKey(IProject project, String feature, String value)
        throws InterruptedException
    {
        EObject configuration = service(IConfigurationProvider.class).getConfiguration(project);
        // The first setting whose name equals feature is used. If none matches,
        // NoSuchElementException is thrown.
        EFeatureSettings featureSettings = service(IFeatureSettingsService.class).allSettingsByObject(configuration)
            .stream()
            .filter(candidate -> feature.equals(candidate.getName()))
            .findFirst()
            .orElseThrow();
        // The key is bound to the configuration file at this fixed path, so a sample project must
        // keep it there.
        return new ContextTranslationKeyImpl(project.getFile("src/Configuration/Configuration.mdo"), //$NON-NLS-1$
            SegmentFeatureKey.create("Configuration", feature), featureSettings, value); //$NON-NLS-1$
    }

    /** The service registered under {@code type}, waiting up to ten seconds for it. */
    public static <T> T service(Class<T> type) throws InterruptedException
    {
        BundleContext context = FrameworkUtil.getBundle(TestProjects.class).getBundleContext();
        // 100 tries 100 ms apart give the ten seconds. A reference found on any try is used at
        // once.
        for (int i = 0; i < 100; i++)
        {
            ServiceReference<T> reference = context.getServiceReference(type);
            if (reference != null)
            {
                return context.getService(reference);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No service " + type.getName()); //$NON-NLS-1$
    }

    /** Waits up to thirty seconds for a condition that work run asynchronously makes true. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException
    {
        // 300 tries 100 ms apart give thirty seconds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(100);
        }
        // The condition is checked once more, so one that turns true during the last sleep still
        // passes.
        if (!condition.getAsBoolean())
        {
            throw new AssertionError("Condition not met in thirty seconds"); //$NON-NLS-1$
        }
    }

    private static void copy(Path source, Path target) throws IOException
    {
        try (Stream<Path> files = Files.walk(source))
        {
            // Files.walk yields the source folder first and each folder before its entries, so
            // target folders exist before files are copied into them.
            for (Path file : (Iterable<Path>)files::iterator)
            {
                // The relative path is resolved as a string, which also works when the two paths
                // come from different file systems.
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file))
                {
                    Files.createDirectories(copy);
                }
                else
                {
                    // Leftover files from an earlier run are overwritten.
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
