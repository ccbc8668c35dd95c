package com.e1c.langtool.platform;

import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.e1c.langtool.v8.dt.internal.platform.TranslatingConfigurationProject;
import com.e1c.langtool.v8.dt.lang.model.V8TranslateLanguage;
import com.e1c.langtool.v8.dt.projectsettings.TranslateLanguageManifest;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;

/**
 * The OSGi service of {@link ITranslatingProjectManager}. It keeps one translating project per
 * open workspace project: a {@link TranslatingConfigurationProject} built by the plug-in's
 * injector for a V8 project, a project that is not translating for any other. When a project is
 * closed or deleted its translating project is disposed and dropped, and
 * {@link TranslatingProjectChangeEvent.EventType#DEREGISTERED} is reported.
 */
public class TranslatingProjectManager
    implements ITranslatingProjectManager
{
    /**
     * A project is a V8 project when its description holds any one of these natures.
     */
    private static final Set<String> V8_NATURES = Set.of("com._1c.g5.v8.dt.core.V8ConfigurationNature", //$NON-NLS-1$
        "com._1c.g5.v8.dt.core.V8ExtensionNature", //$NON-NLS-1$
        "com._1c.g5.v8.dt.core.V8ExternalObjectsNature"); //$NON-NLS-1$

    /**
     * Holds entries only for accessible projects that were asked for; an entry leaves when its
     * project is about to close or be deleted.
     */
    private final Map<IProject, ITranslatingProject> projects = new ConcurrentHashMap<>();

    /** The parent project of each registered project. */
    private final Map<IProject, IProject> registrations = new ConcurrentHashMap<>();

    private final ListenerList<TranslatingProjectChangeListener> listeners = new ListenerList<>();

    /**
     * Kept in a field so that deactivate removes the same instance that listen added.
     */
    private final IResourceChangeListener workspaceListener = this::projectGoes;

    /**
     * Volatile so that the unsynchronized check in listen sees a write made under the lock.
     */
    private volatile boolean listening;

    /**
     * Called by Declarative Services when the service stops: disposes the translating projects.
     */
    public void deactivate()
    {
        try
        {
            if (listening)
            {
                ResourcesPlugin.getWorkspace().removeResourceChangeListener(workspaceListener);
            }
        }
        catch (IllegalStateException e)
        {
            // the workspace is closed already, and its listeners with it
        }
        projects.values().forEach(ITranslatingProject::dispose);
        projects.clear();
        registrations.clear();
    }

    @Override
    public ITranslatingProject getProject(IProject project)
    {
        // The workspace listener is added before the first project is kept, so the close of a kept
        // project is never missed.
        listen();
        // A closed project gets a fresh object that is not kept: its nature cannot be read, and
        // it is answered anew once the project is open.
        if (!project.isAccessible())
        {
            return new NonTranslatingProject(project);
        }
        ITranslatingProject translating = projects.get(project);
        if (translating != null)
        {
            return translating;
        }
        // Created outside the map: building it reaches the injector and the OSGi registry.
        ITranslatingProject created = createProject(project);
        // Two threads may build a translating project for the same project; the one that loses
        // disposes its own and returns the kept one, so only one instance is ever kept per
        // project.
        translating = projects.putIfAbsent(project, created);
        if (translating != null)
        {
            created.dispose();
            return translating;
        }
        return created;
    }

    @Override
    public ITranslatingProject getProject(String projectName)
    {
        return getProject(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
    }

    @Override
    public void register(ITranslatingProject parent, IProject project,
        Collection<? extends TranslateLanguage> languages)
    {
        listen();
        // A language that no manifest holds yet, such as the default language built from the
        // configuration, is saved as the project's manifest; the manifest listeners then read it.
        for (TranslateLanguage language : languages)
        {
            if (language instanceof V8TranslateLanguage v8Language && v8Language.eResource() == null)
            {
                TranslateLanguageManifest.save(project, v8Language, null);
            }
        }
        // Registering under another parent replaces the registration.
        registrations.put(project, parent.getProject());
        // Listeners run on the calling thread, after the registration is recorded.
        fire(new TranslatingProjectChangeEvent(TranslatingProjectChangeEvent.EventType.CHANGED, parent));
    }

    @Override
    public void register(IProject project, Collection<? extends TranslateLanguage> languages)
    {
        // The project is registered under its own translating project, so
        // getTranslatingForExternalProject then answers that project.
        register(getProject(project), project, languages);
    }

    @Override
    public Optional<ITranslatingProject> getTranslatingForExternalProject(IProject project)
    {
        // The parent is looked up by its workspace project, so a parent that was closed and
        // opened again is answered with its current translating project.
        IProject parent = registrations.get(project);
        return parent == null ? Optional.empty() : Optional.of(getProject(parent));
    }

    @Override
    public void addPostChangeListener(TranslatingProjectChangeListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removePostChangeListener(TranslatingProjectChangeListener listener)
    {
        listeners.remove(listener);
    }

    private ITranslatingProject createProject(IProject project)
    {
        if (isV8Project(project))
        {
            TranslatingConfigurationProject translating = new TranslatingConfigurationProject(project);
            DtPlugin.getDefault().getInjector().injectMembers(translating);
            return translating;
        }
        return new NonTranslatingProject(project);
    }

    private static boolean isV8Project(IProject project)
    {
        try
        {
            for (String nature : project.getDescription().getNatureIds())
            {
                if (V8_NATURES.contains(nature))
                {
                    return true;
                }
            }
            return false;
        }
        catch (CoreException e)
        {
            // A description that cannot be read counts as not V8, and the project is then kept as
            // not translating until it is closed.
            return false;
        }
    }

    private void listen()
    {
        if (!listening)
        {
            synchronized (this)
            {
                if (!listening)
                {
                    ResourcesPlugin.getWorkspace().addResourceChangeListener(workspaceListener,
                        IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
                    listening = true;
                }
            }
        }
    }

    private void projectGoes(IResourceChangeEvent event)
    {
        if (!(event.getResource() instanceof IProject project))
        {
            return;
        }
        // Only the closing project's own registration is dropped. A project registered under it
        // keeps its entry, and is answered with a project that is not translating until the parent
        // is open again.
        registrations.remove(project);
        ITranslatingProject translating = projects.remove(project);
        if (translating != null)
        {
            translating.dispose();
            fire(new TranslatingProjectChangeEvent(TranslatingProjectChangeEvent.EventType.DEREGISTERED,
                translating));
        }
    }

    private void fire(TranslatingProjectChangeEvent event)
    {
        // ListenerList iterates over a snapshot, so a listener may add or remove listeners while
        // the event is being delivered.
        for (TranslatingProjectChangeListener listener : listeners)
        {
            // SafeRunner logs what a listener throws, so the remaining listeners still get the
            // event.
            SafeRunner.run(new ISafeRunnable()
            {
                @Override
                public void run() throws Exception
                {
                    listener.translatingProjectChanged(event);
                }
            });
        }
    }

    /**
     * The translating project of a project that is not a V8 project: it has no languages.
     */
    private static final class NonTranslatingProject
        implements ITranslatingProject
    {
        private final IProject project;

        NonTranslatingProject(IProject project)
        {
            this.project = project;
        }

        @Override
        public IProject getProject()
        {
            return project;
        }

        @Override
        public TranslateLanguage getDefaultLanguage()
        {
            return null;
        }

        @Override
        public List<TranslateLanguage> getInterfaceLanguages()
        {
            return List.of();
        }

        @Override
        public List<TranslateLanguage> getModelLanguages()
        {
            return List.of();
        }

        @Override
        public boolean isTranslating()
        {
            return false;
        }

        @Override
        public void dispose()
        {
            // nothing is kept
        }
    }
}
