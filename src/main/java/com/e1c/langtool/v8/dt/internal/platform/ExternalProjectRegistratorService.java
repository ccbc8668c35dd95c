/*
 * Keeps the translating project manager's registrations in step with the workspace. activate
 * registers a resource listener for POST_CHANGE events and then registers every project already in
 * the workspace. The listener re-registers a project whenever its languages folder or its
 * DEPENDENT.PMF manifest changes. The lifecycle hooks add the default language to a project's
 * interface languages when it is loaded and dispose the translating project when its resources
 * unload. handleProjectRegistration builds a dependent project from the manifest, or from the
 * project itself when there is none, adds the languages found in the language manifests, and
 * passes the result to the manager.
 */
package com.e1c.langtool.v8.dt.internal.platform;

import com._1c.g5.v8.dt.core.lifecycle.ProjectContext;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProjectManager;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.lifecycle.LifecycleParticipant;
import com._1c.g5.v8.dt.lifecycle.LifecyclePhase;
import com._1c.g5.v8.dt.lifecycle.LifecycleService;
import com._1c.g5.wiring.IManagedService;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.e1c.langtool.v8.dt.internal.LanguageResourceProjectBroker;
import com.e1c.langtool.v8.dt.lang.model.V8TranslateLanguage;
import com.e1c.langtool.v8.dt.platform.DependentProject;
import com.e1c.langtool.v8.dt.platform.IDependentProject;
import com.e1c.langtool.v8.dt.projectsettings.DependentManifestUtils;
import com.e1c.langtool.v8.dt.projectsettings.ManifestException;
import com.e1c.langtool.v8.dt.projectsettings.TranslateLanguageConstants;
import com.e1c.langtool.v8.dt.projectsettings.TranslateLanguageManifest;
import com.e1c.langtool.v8.dt.projectsettings.TranslatedProjectManifest;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.annotation.NonNull;

/**
 * Registers external translation projects in Translation Manager
 */
@LifecycleService(name = "ExternalProjectRegistratorService")
public class ExternalProjectRegistratorService
    implements IManagedService
{
    private final ITranslatingProjectManager translatingProjectManager;
    /**
     * A single listener instance, so deactivate removes the same object that activate added.
     */
    private final IResourceChangeListener projectChangeListener = new ProjectChangeListener();
    /**
     * Created in the constructor and disposed in deactivate; no other method here uses it.
     */
    private final LanguageResourceProjectBroker languageBroker;

    @Inject
    public ExternalProjectRegistratorService(ITranslatingProjectManager translatingProjectManager,
        IBmModelManager modelManager, IConfigurationProjectManager configurationProjectManager)
    {
        this.translatingProjectManager = translatingProjectManager;
        this.languageBroker = new LanguageResourceProjectBroker(translatingProjectManager, modelManager,
            configurationProjectManager);
    }

    public void activate()
    {
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // The listener is added before the initial scan, so changes made after this point are
        // still handled even though the scan has not run yet.
        workspace.addResourceChangeListener(projectChangeListener, IResourceChangeEvent.POST_CHANGE);
        initProjectsFromWorkspace();
    }

    public void deactivate()
    {
        try
        {
            final IWorkspace workspace = ResourcesPlugin.getWorkspace();
            workspace.removeResourceChangeListener(projectChangeListener);
        }
        catch (IllegalStateException e)
        {
            DtPlugin.logError(e);
        }
        languageBroker.dispose();
    }

    @LifecycleParticipant(phase = LifecyclePhase.INITIALIZATION)
    public void init(ProjectContext projectContext)
    {
        final IDtProject dtProject = projectContext.getProject();
        final IProject project = dtProject.getWorkspaceProject();
        if (project != null)
        {
            // register the default language as an interface language if it is missing
            final ITranslatingProject translatingProject = translatingProjectManager.getProject(project);
            final TranslateLanguage defaultLanguage = translatingProject.getDefaultLanguage();
            // Example: with default language ru and interface languages [en], the project is
            // registered with [ru]. If ru is already listed, nothing is added.
            if (defaultLanguage != null && !translatingProject.getInterfaceLanguages().contains(defaultLanguage))
            {
                // The translating project is registered with its own workspace project as the
                // external project, and only the missing default language is passed.
                translatingProjectManager.register(translatingProject, translatingProject.getProject(),
                    Lists.newArrayList(defaultLanguage));
            }
            // Registration then runs again through the manifest path, as it does for workspace
            // projects at activation.
            handleProjectRegistration(project);
        }
    }

    @LifecycleParticipant(phase = LifecyclePhase.RESOURCE_UNLOADING)
    public void dispose(ProjectContext lifecycleContext)
    {
        final IDtProject dtProject = lifecycleContext.getProject();
        final IProject project = dtProject.getWorkspaceProject();
        if (project != null)
        {
            // getProject is treated as never returning null for a workspace project, so dispose is
            // called on the result without a check.
            @NonNull
            ITranslatingProject translating = translatingProjectManager.getProject(project);
            translating.dispose();
        }
    }

    private void initProjectsFromWorkspace()
    {
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (IProject project : projects)
        {
            handleProjectRegistration(project);
        }
    }

    private void handleProjectRegistration(IProject project)
    {
        IDependentProject dependentProject;
        // Without a dependent manifest, the project's own translating project becomes the parent.
        // With a manifest, readManifest finds the parent.
        if (!DependentManifestUtils.checkManifest(project))
        {
            ITranslatingProject translatingProject = translatingProjectManager.getProject(project);
            dependentProject = new DependentProject(translatingProject, project, Collections.emptySet());
        }
        else
        {
            try
            {
                ITranslatingProject translatingProject = DependentManifestUtils.readManifest(project,
                    translatingProjectManager, new NullProgressMonitor());
                // Starts with no languages. The dependent project is rebuilt below once the
                // language manifests have been read.
                dependentProject = new DependentProject(translatingProject, project, Set.of());
            }
            catch (ManifestException e)
            {
                DtPlugin.logError("Coulnd't register external project", e); //$NON-NLS-1$
                // If the manifest cannot be read, the project is not registered at all.
                return;
            }
        }

        try
        {
            // ImmutableSet.copyOf removes duplicate languages and keeps their first-seen order.
            Set<V8TranslateLanguage> langs =
                ImmutableSet.copyOf(TranslateLanguageManifest.loadAllIfAccessible(project));
            // Rebuilt with the same parent and source project, so only the language set changes.
            dependentProject = new DependentProject(dependentProject.getParent(), dependentProject.getSourceProject(),
                langs);
        }
        catch (ManifestException e)
        {
            // Unlike a manifest failure, a language-loading failure still registers the project,
            // but with an empty language set.
            DtPlugin.logError("Couldn't register external project", e); //$NON-NLS-1$
        }

        register(dependentProject);
    }

    private void register(IDependentProject dependentProject)
    {
        final IProject externalProject = dependentProject.getSourceProject();
        // The source project is registered under its parent translating project with the languages
        // collected above.
        translatingProjectManager.register(dependentProject.getParent(), externalProject,
            dependentProject.getLanguages());
    }

    private class ProjectChangeListener
        implements IResourceChangeListener
    {
        @Override
        public void resourceChanged(IResourceChangeEvent event)
        {
            // A null event is ignored.
            if (event == null)
            {
                return;
            }
            // Only the direct children of the workspace root delta are examined, which are the
            // projects.
            for (IResourceDelta delta : event.getDelta().getAffectedChildren())
            {
                IResource resource = delta.getResource();
                if (resource instanceof IProject)
                {
                    IProject project = (IProject)resource;
                    IResourceDelta resourceDelta =
                        delta.findMember(TranslateLanguageConstants.FOLDER_PATH_SRC_LANGUAGES);
                    // The accessibility check skips projects that are closed or deleted in this
                    // change.
                    if (resourceDelta != null && project.isAccessible())
                    {
                        handleProjectRegistration(project);
                    }
                    else
                    {
                        // The manifest delta is checked only when the languages folder did not
                        // match, so a project is registered at most once per event.
                        resourceDelta = delta.findMember(new Path(Paths.get(TranslatedProjectManifest.DT_INF_FOLDER, "DEPENDENT.PMF").toString())); //$NON-NLS-1$
                        if (resourceDelta != null && project.isAccessible())
                        {
                            handleProjectRegistration(project);
                        }
                    }
                }
            }
        }
    }
}
