package com.e1c.langtool.storage;

import com.e1c.langtool.storage.model.ProjectStorageSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Keeps each project's storage settings in its {@code .settings/storages.properties} (see
 * {@link StorageSettingsFile} for the form). Whenever the file is read (on first use, and again when
 * it changed on disk) the settings are handed to every contributed configurator that can configure
 * the project: it lays out empty settings and migrates kept old ones. When that changed them, the
 * file is written back.
 */
public class StorageSettingsManager
    implements IStorageSettingsManager
{

    /** The extension point of the storage settings configurators. */
    static final String CONFIGURATORS_EXTENSION_POINT = "com.e1c.langtool.v8.dt.storageSettingsConfigurators"; //$NON-NLS-1$

    /** The project-relative path of the settings file. */
    static final IPath SETTINGS_FILE = new Path(".settings/storages.properties"); //$NON-NLS-1$

    /**
     * Guarded by this; nothing here removes an entry.
     */
    private final Map<IProject, KeptSettings> projects = new HashMap<>();

    private List<IProjectStorageSettingsConfigurator> configurators;

    @Override
    public synchronized ProjectStorageSettings getProjectSettings(IProject project)
    {
        KeptSettings kept =
            projects.computeIfAbsent(project, p -> new KeptSettings(new PropertiesFile(p.getFile(SETTINGS_FILE))));
        // Settings are rebuilt when the file gives a different Properties object than they were
        // made from; the check is by reference, not by content.
        Properties properties = kept.file.get();
        if (kept.settings == null || kept.properties != properties)
        {
            ProjectStorageSettings settings = StorageSettingsFile.read(properties);
            for (IProjectStorageSettingsConfigurator configurator : getConfigurators())
            {
                if (configurator.canConfigure(project))
                {
                    configurator.configureNewSettings(project, settings);
                }
            }
            // Writing the configured settings back and comparing text shows whether anything
            // changed; any difference in the text form, including renumbered groups, leads to a
            // rewrite.
            Properties configured = StorageSettingsFile.write(settings);
            if (!PropertiesFile.toText(configured).equals(PropertiesFile.toText(properties)))
            {
                // The file's own Properties object is refilled in place and marked dirty before
                // the save, so the save writes the configured entries.
                properties.clear();
                properties.putAll(configured);
                kept.file.markDirty();
                // A failed save is only logged; the configured settings are still kept and
                // returned.
                save(kept.file);
            }
            kept.settings = settings;
            kept.properties = properties;
        }
        return kept.settings;
    }

    @Override
    public List<StorageID> getReadStorageIds(IProject project)
    {
        // A read id without a colon becomes a provider id with an empty segment.
        return getProjectSettings(project).getRead().stream().map(StorageID::parse).collect(Collectors.toList());
    }

    private List<IProjectStorageSettingsConfigurator> getConfigurators()
    {
        // Loaded once, under the lock of getProjectSettings; a configurator that cannot be created
        // is logged and left out.
        if (configurators == null)
        {
            configurators = new ArrayList<>();
            for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor(CONFIGURATORS_EXTENSION_POINT))
            {
                try
                {
                    configurators.add((IProjectStorageSettingsConfigurator)element.createExecutableExtension("class")); //$NON-NLS-1$
                }
                catch (CoreException e)
                {
                    Platform.getLog(getClass()).log(e.getStatus());
                }
            }
        }
        return configurators;
    }

    private void save(PropertiesFile file)
    {
        try
        {
            file.save();
        }
        catch (CoreException e)
        {
            Platform.getLog(getClass())
                .log(Status.error("Cannot save storage settings " + file.getFile().getFullPath(), e)); //$NON-NLS-1$
        }
    }

    /**
     * A project's settings file and the settings last made from its entries.
     */
    private static final class KeptSettings
    {

        private final PropertiesFile file;

        private Properties properties;

        private ProjectStorageSettings settings;

        private KeptSettings(PropertiesFile file)
        {
            this.file = file;
        }
    }
}
