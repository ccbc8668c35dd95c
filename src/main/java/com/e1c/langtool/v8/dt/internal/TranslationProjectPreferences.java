/*
 * Keeps a per-project cache of TranslationProperties read from this plugin's project-scope
 * preferences, and keeps it in step with preference value edits, preference node additions and
 * removals, project close or delete, and translating-project change events.
 * getTranslationProperties fills the cache lazily and attaches listeners to the preference nodes
 * it reads. preferenceChange re-reads a cached entry in place, node events and translating-project
 * events re-read or drop entries, and ProjectChangeListener drops entries for projects being
 * closed or deleted. The map is guarded by a read/write lock. Close and delete tracking starts
 * with activate, and deactivate detaches both the workspace listener and the translating-project
 * listener.
 */
package com.e1c.langtool.v8.dt.internal;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslatingProjectChangeEvent;
import com.e1c.langtool.platform.TranslatingProjectChangeListener;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.TranslationProperties;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.Preferences;

@Singleton
public class TranslationProjectPreferences
    implements TranslationPreferences,
    IEclipsePreferences.IPreferenceChangeListener
{
    /**
     * Child of the plugin's project-scope node that holds the properties; preferenceChange and
     * NodeChangeListener both recognise their events by this name.
     */
    public static final String TRANSLATION_PROPERTIES_NODE = "translationProperties"; //$NON-NLS-1$
    @Inject
    private ITranslatingProjectManager projectManager;

    /**
     * Keyed by project handle. A missing entry means the project has not been read yet or was
     * invalidated, and the next getTranslationProperties call rebuilds it.
     */
    private Map<IProject, TranslationProperties> translationProperties;

    /**
     * Guards translationProperties, which is a plain HashMap with no synchronization of its own.
     */
    private ReentrantReadWriteLock readWriteLockForTranslationProperties;

    private IResourceChangeListener projectChangeListener;

    private IEclipsePreferences.INodeChangeListener nodeChangeListener;

    private TranslatingProjectChangeListener translatingProjectChangeListener;

    public TranslationProjectPreferences()
    {
        this.translationProperties = Maps.newHashMap();
        this.readWriteLockForTranslationProperties = new ReentrantReadWriteLock();

        this.projectChangeListener = new ProjectChangeListener();
        this.nodeChangeListener = new NodeChangeListener();
        // The method reference is kept in a field so that deactivate removes the same listener
        // object that getTranslationProperties adds.
        this.translatingProjectChangeListener = this::changed;
    }

    public void activate()
    {
        // For PRE_CLOSE and PRE_DELETE events the workspace reports the project itself as the
        // event resource, which ProjectChangeListener uses to drop the cached entry.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this.projectChangeListener,
                                                                 IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
    }

    public void deactivate()
    {
        // Detaches the translating-project listener that getTranslationProperties attached.
        this.projectManager.removePostChangeListener(this.translatingProjectChangeListener);
        try
        {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(this.projectChangeListener);
        }
        catch (IllegalStateException ex)
        {
            //Plugin was already disposed. Ignoring...
        }
    }

    @Override
    public TranslationProperties getTranslationProperties(IProject project)
    {
        {
            // Fast path: concurrent readers share the read lock and return a cached entry without
            // touching preferences.
            ReentrantReadWriteLock.ReadLock readLock = readWriteLockForTranslationProperties.readLock();
            readLock.lock();
            try
            {
                TranslationProperties properties = this.translationProperties.get(project);

                if (properties != null)
                {
                    return properties;
                }
            }
            finally
            {
                readLock.unlock();
            }
        }

        {
            // Between the two locks another thread may already have filled the entry; it is then
            // returned as it is.
            ReentrantReadWriteLock.WriteLock writeLock = readWriteLockForTranslationProperties.writeLock();
            writeLock.lock();
            try
            {
                TranslationProperties cached = this.translationProperties.get(project);
                if (cached != null)
                {
                    return cached;
                }

                // For a project named demo, the node read below has the path
                // /project/demo/com.e1c.langtool.v8.dt, and the properties sit in its
                // translationProperties child.
                ProjectScope projectScope = new ProjectScope(project);

                IEclipsePreferences rootNode =
                    projectScope.getNode(DtPlugin.PLUGIN_ID);

                TranslationProperties properties = new TranslationProperties(this.projectManager, project);

                // The root node gets a node-change listener and both nodes get value listeners, so
                // that later edits reach NodeChangeListener and preferenceChange.
                if (rootNode != null)
                {
                    IEclipsePreferences propNode = (IEclipsePreferences)rootNode.node(
                        TranslationProjectPreferences.TRANSLATION_PROPERTIES_NODE);

                    this.addPreferenceChangeListener(rootNode);
                    this.addNodeChangeListener(rootNode);

                    properties.read(propNode);

                    this.addPreferenceChangeListener(propNode);
                }

                // The entry is cached even when rootNode is null; the properties then keep
                // whatever state the TranslationProperties constructor gave them.
                translationProperties.put(project, properties);

                return properties;
            }
            finally
            {
                writeLock.unlock();
                // Runs after the write lock is released on every pass through this block,
                // including when another thread had already filled the entry, so that
                // translating-project events can refresh or drop entries.
                this.projectManager.addPostChangeListener(this.translatingProjectChangeListener);
            }
        }
    }

    @Override
    public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event)
    {
        // Only value changes inside translationProperties matter; value changes on the plugin root
        // node are ignored.
        if (event.getNode().name().equals(TRANSLATION_PROPERTIES_NODE))
        {
            // Example: /project/demo/com.e1c.langtool.v8.dt/translationProperties splits into "",
            // project, demo, the plugin id and translationProperties, so index 2 is the project
            // name demo.
            String[] segments = event.getNode().absolutePath().split("/"); //$NON-NLS-1$
            // A path with fewer than three segments has no project-name segment.
            if (segments.length < 3)
            {
                return;
            }
            String projectName = segments[2];
            if (StringUtils.isNotEmpty(projectName))
            {
                IProject project = ResourcesPlugin.getWorkspace().getRoot()
                    .getProject(projectName);

                if (event.getNode().name().equals(TRANSLATION_PROPERTIES_NODE))
                {
                    // Re-reads every property of an already cached project; a project that is not
                    // cached yet is left to be read on its first request.
                    updateTranslationProperties(project, event.getNode());
                }
            }
        }
    }

    private void changed(TranslatingProjectChangeEvent event)
    {
        // CHANGED re-reads a cached entry, DEREGISTERED drops it so the next request starts fresh,
        // and any other event type is ignored.
        if (event.getType() == TranslatingProjectChangeEvent.EventType.CHANGED)
        {
            updateProperties(event.getProject().getProject());
        }
        else if (event.getType() == TranslatingProjectChangeEvent.EventType.DEREGISTERED)
        {
            removeProperties(event.getProject().getProject());
        }
    }

    private void addPreferenceChangeListener(IEclipsePreferences projectNode)
    {
        projectNode.addPreferenceChangeListener(this);
    }

    private void addNodeChangeListener(IEclipsePreferences projectNode)
    {
        projectNode.addNodeChangeListener(this.nodeChangeListener);
    }

    /**
     * Re-reads a cached entry in place and attaches the preference listeners again; a project with
     * no cached entry is skipped.
     */
    private void updateProperties(IProject project)
    {
        ReentrantReadWriteLock.ReadLock readLock = readWriteLockForTranslationProperties.readLock();
        readLock.lock();
        try
        {
            TranslationProperties properties = this.translationProperties.get(project);

            if (properties != null)
            {
                ProjectScope projectScope = new ProjectScope(project);

                IEclipsePreferences rootNode =
                    projectScope.getNode(DtPlugin.PLUGIN_ID);

                if (rootNode != null && properties != null)
                {
                    IEclipsePreferences propNode = (IEclipsePreferences)rootNode.node(
                        TranslationProjectPreferences.TRANSLATION_PROPERTIES_NODE);

                    this.addPreferenceChangeListener(rootNode);
                    this.addNodeChangeListener(rootNode);

                    properties.read(propNode);

                    this.addPreferenceChangeListener(propNode);
                }
                else if (properties != null)
                {
                    this.translationProperties.remove(project);
                }
            }
        }
        finally
        {
            readLock.unlock();
        }
    }

    private void removeProperties(IProject project)
    {
        // Takes the write lock because the map is modified; removing a project that is not cached
        // has no effect.
        ReentrantReadWriteLock.WriteLock writeLock = readWriteLockForTranslationProperties.writeLock();
        writeLock.lock();
        try
        {
            this.translationProperties.remove(project);
        }
        finally
        {
            writeLock.unlock();
        }
    }

    /**
     * Reads from the node the event came from, which is the translationProperties node itself.
     */
    private void updateTranslationProperties(IProject project, Preferences pref)
    {
        ReentrantReadWriteLock.ReadLock readLock = readWriteLockForTranslationProperties.readLock();
        readLock.lock();
        try
        {
            TranslationProperties properties = this.translationProperties.get(
                project);
            if (properties != null)
            {
                properties.read(pref);
            }
        }
        finally
        {
            readLock.unlock();
        }
    }

    private class ProjectChangeListener
        implements IResourceChangeListener
    {
        @Override
        public void resourceChanged(IResourceChangeEvent event)
        {
            IResource res = event.getResource();

            if (event.getType() == IResourceChangeEvent.PRE_CLOSE
                || event.getType() == IResourceChangeEvent.PRE_DELETE)
            {
                // Only projects are dropped from the cache; other resource types in these events
                // are ignored.
                if (res instanceof IProject)
                {
                    removeProperties((IProject)res);
                }
            }
        }
    }

    private class NodeChangeListener
        implements IEclipsePreferences.INodeChangeListener
    {
        @Override
        public void added(IEclipsePreferences.NodeChangeEvent event)
        {
            IProject project = getProject(event);
            if (project != null)
            {
                // Takes effect only if the project is already cached; otherwise the first request
                // reads the new node.
                updateProperties(project);
            }
        }

        @Override
        public void removed(IEclipsePreferences.NodeChangeEvent event)
        {
            IProject project = getProject(event);
            if (project != null)
            {
                // Drops the entry so that the next getTranslationProperties call rebuilds it from
                // the preferences that remain.
                removeProperties(project);
            }
        }

        /**
         * Derives the project name from where the changed node sits, for example under
         * /project/demo. A plugin-id node gives its parent's name demo, a node directly under
         * /project gives its own name, and a translationProperties node gives its grandparent's
         * name demo.
         */
        private IProject getProject(IEclipsePreferences.NodeChangeEvent event)
        {
            org.osgi.service.prefs.Preferences child = event.getChild();

            String name = child.name();
            String projectName = null;

            if (DtPlugin.PLUGIN_ID.equals(name))
            {
                org.osgi.service.prefs.Preferences parent = event.getParent();
                if (parent.parent() != null
                    && "project".equals(parent.parent().name())) //$NON-NLS-1$
                {
                    projectName = parent.name();
                }
            }
            else if ("project".equals(event.getParent().name())) //$NON-NLS-1$
            {
                projectName = name;
            }
            else if (TranslationProjectPreferences.TRANSLATION_PROPERTIES_NODE.equals(
                name))
            {
                org.osgi.service.prefs.Preferences parent = event.getParent();

                // Preferences.parent() throws IllegalStateException on a node that has been
                // removed, which can happen in removed events; projectName then stays null.
                try
                {
                    if (parent.parent() != null)
                    {
                        projectName = parent.parent().name();
                    }
                }
                catch (IllegalStateException e)
                {
                    // Nothing, name will be null
                }
            }

            // A null or empty name means the node could not be tied to a project, and null is
            // returned, so the callers do nothing.
            if (StringUtils.isNotEmpty(projectName))
            {
                return ResourcesPlugin.getWorkspace().getRoot()
                    .getProject(projectName);
            }

            return null;
        }
    }
}
