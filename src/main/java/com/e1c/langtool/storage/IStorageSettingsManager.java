package com.e1c.langtool.storage;

import com.e1c.langtool.storage.model.ProjectStorageSettings;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Keeps the storage settings of projects (OSGi service). A project's settings are made on first use
 * by the configurators contributed to {@code com.e1c.langtool.v8.dt.storageSettingsConfigurators},
 * kept in the project's {@code .settings/storages.properties} and read back from it.
 */
public interface IStorageSettingsManager
{

    /**
     * @return the project's current settings, never {@code null}; empty when no configurator
     *         configures the project
     */
    ProjectStorageSettings getProjectSettings(IProject project);

    /**
     * @return the ids of the storages in the order the project's translations are read, never
     *         {@code null}
     */
    List<StorageID> getReadStorageIds(IProject project);
}
