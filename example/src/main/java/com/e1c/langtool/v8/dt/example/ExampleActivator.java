/*
 * Imports each folder under the workspace root that holds a .project file as an open workspace
 * project. It then waits for the jobs of the core-service-lifecycle-job-family to finish, looks up
 * the translating project manager service and prints, for each imported project, whether it
 * translates, its interface and default languages and its translated projects. The work runs on
 * its own thread started from start. That thread stops the system bundle when it ends, whether it
 * finished, found no projects or failed, which is what lets the launcher's wait for the framework
 * return.
 */
package com.e1c.langtool.v8.dt.example;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.sync.SynchronizableProject;

/**
 * Does the host's part: imports the projects of the workspace folder, lets the host's lifecycle
 * start them, prints what the plug-in's services report of each, and stops the runtime.
 */
public class ExampleActivator
    implements BundleActivator
{
    @Override
    public void start(BundleContext context)
    {
        // Running on a separate thread lets start return at once while the run waits on jobs and
        // on the service.
        new Thread(() -> {
            try
            {
                run(context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    // Bundle 0 is the system bundle, and stopping it shuts the framework down.
                    // This runs alike after success, after the no-project return and after any
                    // exception.
                    context.getBundle(0).stop();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, "example").start(); //$NON-NLS-1$
    }

    @Override
    public void stop(BundleContext context)
    {
        // Nothing to release: the run ends by stopping the framework.
    }

    private static void run(BundleContext context) throws Exception
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        List<IProject> projects = new ArrayList<>();
        // listFiles gives null when the root location is not a readable directory; that case is
        // treated as no folders.
        File[] folders = workspace.getRoot().getLocation().toFile().listFiles(File::isDirectory);
        for (File folder : folders == null ? new File[0] : folders)
        {
            File file = new File(folder, ".project"); //$NON-NLS-1$
            if (file.isFile())
            {
                // Only folders with a .project file count, and the project's name comes from its
                // description, not from the folder name.
                IProjectDescription description = workspace.loadProjectDescription(new Path(file.getPath()));
                IProject project = workspace.getRoot().getProject(description.getName());
                // An existing project of that name is reused rather than created again, and each
                // found project is opened either way.
                if (!project.exists())
                {
                    project.create(description, null);
                }
                project.open(null);
                projects.add(project);
            }
        }
        if (projects.isEmpty())
        {
            System.out.println("No projects found in " + workspace.getRoot().getLocation()); //$NON-NLS-1$
            return;
        }
        // Waits, with no progress monitor, for every job of this family to finish before the
        // service is looked up.
        Job.getJobManager().join("core-service-lifecycle-job-family", null); //$NON-NLS-1$

        ServiceTracker<ITranslatingProjectManager, ITranslatingProjectManager> tracker =
            new ServiceTracker<>(context, ITranslatingProjectManager.class, null);
        tracker.open();
        // Waits at most 30000 ms, that is 30 seconds, for the manager service to be registered.
        ITranslatingProjectManager manager = tracker.waitForService(30000);
        for (IProject project : projects)
        {
            ITranslatingProject translating = manager.getProject(project);
            System.out.println("Project " + project.getName()); //$NON-NLS-1$
            System.out.println("  translating: " + translating.isTranslating()); //$NON-NLS-1$
            System.out.println("  interface languages: " + translating.getInterfaceLanguages().stream() //$NON-NLS-1$
                .map(l -> l.getLanguageCode() + " " + l.getName()) //$NON-NLS-1$
                .collect(Collectors.joining(", "))); //$NON-NLS-1$
            TranslateLanguage language = translating.getDefaultLanguage();
            System.out.println("  default language: " //$NON-NLS-1$
                + (language == null ? "none" : language.getLanguageCode() + " " + language.getName())); //$NON-NLS-1$ //$NON-NLS-2$
            // Translated projects are read only from a SynchronizableProject; any other kind
            // prints an empty list.
            List<ITranslatedProject> translated = translating instanceof SynchronizableProject
                ? ((SynchronizableProject)translating).getTranslatedProjects() : List.of();
            System.out.println("  translated projects: " + translated.stream() //$NON-NLS-1$
                .map(ITranslatedProject::getProjectName).collect(Collectors.joining(", "))); //$NON-NLS-1$
        }
        tracker.close();
    }
}
