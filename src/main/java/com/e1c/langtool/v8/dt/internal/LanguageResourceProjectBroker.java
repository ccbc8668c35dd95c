/*
 * Watches workspace changes and, for each changed project whose dependent manifest passes the
 * check, schedules a background job. The job copies the languages declared in that project's
 * manifest into the configuration of the translating project that the manifest names. Control
 * flows from the listener to runAddingJob. The job waits for the lifecycle job family, checks the
 * manifest again by project name, and runs a BM model task that adds only the language codes the
 * configuration lacks. The listener is registered in the constructor and stays registered until
 * dispose is called.
 */
package com.e1c.langtool.v8.dt.internal;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.AbstractBmTask;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProject;
import com._1c.g5.v8.dt.core.platform.IConfigurationProjectManager;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassFactory;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.v8.dt.lang.model.V8TranslateLanguage;
import com.e1c.langtool.v8.dt.lang.model.util.LanguageUtil;
import com.e1c.langtool.v8.dt.projectsettings.DependentManifestUtils;
import com.e1c.langtool.v8.dt.projectsettings.TranslateLanguageManifest;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Adds languages declared in language resource projects to the configuration of the translating project.
 */
public class LanguageResourceProjectBroker
{
    /**
     * A single listener instance, so that dispose removes exactly the object the constructor
     * added.
     */
    private final IResourceChangeListener listener = new ProjectsChangeListener();

    private final ITranslatingProjectManager translatingProjectManager;
    private final IBmModelManager modelManager;
    private final IConfigurationProjectManager configurationProjectManager;

    /**
     * Subscribes to workspace project changes.
     *
     * @param translatingProjectManager
     * @param modelManager
     * @param configurationProjectManager
     */
    public LanguageResourceProjectBroker(
            ITranslatingProjectManager translatingProjectManager,
            IBmModelManager modelManager,
            IConfigurationProjectManager configurationProjectManager)
    {
        this.translatingProjectManager = translatingProjectManager;
        this.modelManager = modelManager;
        this.configurationProjectManager = configurationProjectManager;
        // PRE_CLOSE events carry a resource but no delta, so they stop at the null check in
        // resourceChanged; only POST_CHANGE deltas reach the project loop.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(listener,
            IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.POST_CHANGE);
    }

    /**
     * Dispose method.
     */
    public void dispose()
    {
        // Without this call the workspace keeps the listener, and with it this broker, alive and
        // still reacting to changes.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
    }

    /**
     *  Projects changes listener
     */
    private class ProjectsChangeListener
        implements IResourceChangeListener
    {

        /**
         * Resource change event
         *
         * @param event from workspace
         */
        @Override
        public void resourceChanged(IResourceChangeEvent event)
        {
            IResourceDelta delta = event.getDelta();

            // Null for PRE_CLOSE events, which name the closing resource instead of carrying a
            // delta.
            if (delta == null)
            {
                return;
            }

            // Only direct children of the workspace root delta are examined, and these are
            // projects. Any change inside a project shows up as a change of that project, so
            // editing any file in a resource project can schedule another job.
            for (IResourceDelta child : delta.getAffectedChildren())
            {
                IResource resource = child.getResource();
                if (resource instanceof IProject)
                {
                    IProject project = (IProject)resource;
                    // This filter runs on the notifying thread, so unrelated projects never get a
                    // job. Only the name is passed on, and the check is repeated when the job runs
                    // because the project may have changed or closed in the meantime.
                    if (DependentManifestUtils.checkManifest(project))
                    {
                        runAddingJob(project.getName());
                    }
                }
            }
        }

        private void runAddingJob(String projectName)
        {
            // If waiting is cancelled or interrupted, the job body ends without adding languages
            // and without logging anything.
            Job addingJob = Job.create(
                String.format("Append language from project %s", projectName), //$NON-NLS-1$
                monitor -> {
                    try
                    {
                        // waiting data initialization
                        Job.getJobManager().join("core-service-lifecycle-job-family", //$NON-NLS-1$
                            monitor);

                        addLanguagesFromExternalProject(projectName);
                    }
                    catch (OperationCanceledException | InterruptedException e)
                    {
                        // ignored
                    }
                });

            // Jobs are not coalesced. Several qualifying deltas for one project schedule several
            // jobs, and each recomputes the missing codes from the configuration it sees in its
            // own transaction.
            addingJob.schedule();
        }

        private void addLanguagesFromExternalProject(String projectName)
        {
            // getProject returns a handle even for a project that no longer exists; checkManifest
            // then decides whether to go on.
            IProject project = ResourcesPlugin.getWorkspace().getRoot()
                .getProject(projectName);

            if (DependentManifestUtils.checkManifest(project))
            {
                addExternalLanguagesToConfiguration(project);
            }
        }

        private void addExternalLanguagesToConfiguration(IProject resourceProject)
        {
            // The manifest of the resource project names the translating project whose
            // configuration receives the languages.
            ITranslatingProject translatingProject =
                DependentManifestUtils.readManifest(resourceProject,
                                                    translatingProjectManager,
                                                    new NullProgressMonitor());

            IProject project = translatingProject.getProject();
            IBmModel bmModel = modelManager.getModel(project);
            // A project with no BM model ends the job without changes or logging.
            if (bmModel == null)
            {
                return;
            }

            // The reading of existing codes and the additions happen inside one BM transaction.
            bmModel.execute(new AbstractBmTask<Void>()
            {
                @Override
                public Void execute(IBmTransaction transaction, IProgressMonitor monitor)
                {
                    try
                    {
                        IConfigurationProject configurationProject =
                            configurationProjectManager.getProject(project.getName());

                        Configuration configuration = configurationProject.getConfiguration();
                        // Changes must go to the transaction copy; the configuration obtained from
                        // configurationProject is used only to locate it.
                        Configuration txConfiguration = transaction.toTransactionObject(configuration);

                        Set<String> configurationLanguagesCodes =
                            txConfiguration.getLanguages().stream()
                            .map(Language::getLanguageCode)
                            .collect(Collectors.toSet());

                        // Copying into an ImmutableSet collapses entries that are equal; entries
                        // that differ but share a code are handled by the code check below. A null
                        // entry makes copyOf throw, and that is logged by the catch block.
                        Set<V8TranslateLanguage> externalLanguages =
                            ImmutableSet.copyOf(TranslateLanguageManifest.loadAllIfAccessible(resourceProject));

                        // Each missing language code is added once. Example: if the configuration has
                        // codes {ru} and the manifest declares ru and en, only en is added.
                        for (V8TranslateLanguage tl : externalLanguages)
                        {
                            // Set.add returns false for a code that is already present, whether it
                            // came from the configuration or from an earlier manifest entry in
                            // this loop.
                            if (!configurationLanguagesCodes.add(tl.getLanguageCode()))
                            {
                                continue;
                            }

                            // A fresh Language object is created for each new code and filled from
                            // the manifest entry by LanguageUtil.
                            Language lang = MdClassFactory.eINSTANCE.createLanguage();
                            LanguageUtil.copyLanguageContent(tl, lang);
                            txConfiguration.getLanguages().add(lang);
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any exception is logged through DtPlugin and swallowed, so the task
                        // returns null and the job finishes without an error status.
                        DtPlugin.logError(ex);
                    }

                    return null;
                }

            });
        }
    }

}
