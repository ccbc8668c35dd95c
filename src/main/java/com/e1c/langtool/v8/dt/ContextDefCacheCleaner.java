/*
 * Clears a per-project cache whenever project-scoped preferences change. init attaches one
 * PreferenceListener to the project's "ManagedEnvironments" and "MobileEnvironments" preference
 * nodes, and records the listener and the nodes it was added to. dispose detaches that listener
 * from exactly those recorded nodes and forgets the project. Both maps are keyed by project and
 * are touched only inside synchronized methods, so init and dispose calls do not interleave.
 */
package com.e1c.langtool.v8.dt;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;

public class ContextDefCacheCleaner {

    /**
     * A project present here counts as initialised; the matching entry in projectPreferences holds
     * the nodes the listener must later be removed from.
     */
    private final Map<IProject, PreferenceListener> projectListeners = new HashMap<>();
    private final Map<IProject, Set<IEclipsePreferences>> projectPreferences = new HashMap<>();

    public synchronized void init(IContextDefCacheProviderCleanable cacheProvider, IProject project, boolean isRussian) {
        // A second init for the same project is ignored, so the provider and isRussian flag from
        // the first call stay in effect until dispose.
        if (projectListeners.containsKey(project)) return;
        PreferenceListener changeListener = new PreferenceListener(project, cacheProvider, isRussian);
        IScopeContext projectScope = new ProjectScope(project);
        Set<IEclipsePreferences> preferences = new HashSet<>();

        IEclipsePreferences prefManaged = projectScope.getNode("ManagedEnvironments"); //$NON-NLS-1$
        if (prefManaged != null) {
            prefManaged.addPreferenceChangeListener(changeListener);
            preferences.add(prefManaged);
        }

        IEclipsePreferences prefMobile = projectScope.getNode("MobileEnvironments"); //$NON-NLS-1$
        if (prefMobile != null) {
            prefMobile.addPreferenceChangeListener(changeListener);
            preferences.add(prefMobile);
        }

        projectListeners.put(project, changeListener);
        projectPreferences.put(project, preferences);
    }

    public synchronized void dispose(IProject project) {
        Set<IEclipsePreferences> preferences = projectPreferences.getOrDefault(project, Collections.emptySet());
        IEclipsePreferences.IPreferenceChangeListener listener = projectListeners.get(project);
        // A project that is unknown or already disposed ends here, so repeated dispose calls are a
        // no-op.
        if (listener == null) return;
        for (IEclipsePreferences preference : preferences) {
            preference.removePreferenceChangeListener(listener);
        }
        projectListeners.remove(project);
        projectPreferences.remove(project);
    }

    /**
     * Fires on any change in either watched node and clears the cache for the project and language
     * flag captured at init.
     */
    private class PreferenceListener implements IEclipsePreferences.IPreferenceChangeListener {

        private final IContextDefCacheProviderCleanable cacheProvider;
        private final boolean isRussian;
        private final IProject project;

        public PreferenceListener(IProject project, IContextDefCacheProviderCleanable cacheProvider,
                boolean isRussian) {
            this.cacheProvider = cacheProvider;
            this.isRussian = isRussian;
            this.project = project;
        }

        @Override
        public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
            cacheProvider.clearCache(project, isRussian);
        }
    }
}
