package com.e1c.langtool.storage;

import com.e1c.langtool.storage.model.ProjectStorageSettings;

import org.eclipse.core.resources.IProject;

/**
 * Lays out the storage settings of the projects it can configure. Contributed to the extension
 * point {@code com.e1c.langtool.v8.dt.storageSettingsConfigurators} (element {@code configurator},
 * attribute {@code class}).
 */
public interface IProjectStorageSettingsConfigurator
{

    /**
     * This returns true for the projects whose storage settings this configurator lays out; it
     * receives the project and nothing else.
     */
    boolean canConfigure(IProject project);

    /**
     * Configures the settings of a project: given empty settings it lays out new ones, given kept
     * settings it brings them up to date. Called whenever the project's settings are read.
     */
    void configureNewSettings(IProject project, ProjectStorageSettings storageSettings);
}
