/*
 * Finds the language converters contributed to one Eclipse extension point. Resource converters
 * are chosen by EPackage, and the first one that accepts it is returned, or null. Project
 * converters are filtered by project into a new list. The two kinds are loaded lazily and
 * separately, each by one scan of the extension point on first use. The lists are then cached for
 * the life of the instance, so converters added to the registry later are not seen.
 */
package com.e1c.langtool.v8.dt.internal.languageconverter;

import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.e1c.langtool.v8.dt.languageconverter.ILanguageConverterRegistry;
import com.e1c.langtool.v8.dt.languageconverter.IProjectLanguageConverter;
import com.e1c.langtool.v8.dt.languageconverter.IResourceLanguageConverter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EPackage;

/**
 * Register custom language converters
 */
public class LanguageConverterRegistry
    implements ILanguageConverterRegistry
{
    /**
     * Child element names below this extension point decide which list a contribution joins, and
     * the class attribute names the type to instantiate.
     */
    private static final String EXTENSION_POINT_ID = "com.e1c.langtool.v8.dt.languageConverters"; //$NON-NLS-1$
    private static final String SUBITEM_RESOURCE_CONVERTER = "resourceConverter"; //$NON-NLS-1$
    private static final String SUBITEM_PROJECT_CONVERTER = "projectConverter"; //$NON-NLS-1$

    private static final String ATTR_CLASS = "class"; //$NON-NLS-1$

    /**
     * Null means not loaded yet. The fields are volatile so the double-checked locking below
     * publishes only fully built lists.
     */
    private volatile List<IResourceLanguageConverter> registeredResourceLanguageConverters = null;
    private volatile List<IProjectLanguageConverter> registeredProjectLanguageConverters = null;

    public LanguageConverterRegistry()
    {
    }

    @Override
    public IResourceLanguageConverter getResourceLanguageConverter(EPackage ePackage)
    {
        // Contributions are checked in the order the extension registry returns them. If two
        // converters support the same package, the earlier one always wins.
        for (IResourceLanguageConverter resourceLanguageConverter : getRegisteredResourceLanguageConverters())
        {
            if (resourceLanguageConverter.isSupported(ePackage))
            {
                return resourceLanguageConverter;
            }
        }
        // Null when no contributed converter supports the package, so callers must check the
        // result.
        return null;
    }

    @Override
    public List<IProjectLanguageConverter> getSupportedProjectLanguageConverters(IProject project)
    {
        // A fresh list is built on each call. It is empty, never null, when no converter accepts
        // the project.
        List<IProjectLanguageConverter> result = new ArrayList<>();
        for (IProjectLanguageConverter projectLanguageConverter : getRegisteredProjectLanguageConverters())
        {
            if (projectLanguageConverter.isSupportedProject(project))
            {
                result.add(projectLanguageConverter);
            }
        }
        return result;
    }

    private List<IResourceLanguageConverter> getRegisteredResourceLanguageConverters()
    {
        if (registeredResourceLanguageConverters == null)
        {
            // Both caches lock on the class object, so loading is serialized across all instances.
            // Each instance still builds its own lists.
            synchronized (LanguageConverterRegistry.class)
            {
                if (registeredResourceLanguageConverters == null)
                {
                    List<IResourceLanguageConverter> allConverters = new ArrayList<>();

                    // Returns every configuration element contributed to the extension point.
                    // Elements of both kinds come back together and are told apart by name below.
                    IConfigurationElement[] configurationElements =
                        Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID);

                    for (IConfigurationElement configurationElement : configurationElements)
                    {
                        try
                        {
                            // Project converter elements are skipped here and picked up by the
                            // project loader.
                            if (SUBITEM_RESOURCE_CONVERTER.equals(configurationElement.getName()))
                            {
                                // Instantiates the type named by the class attribute. The cast
                                // throws ClassCastException, which the catch block does not
                                // handle, if that type does not implement the interface.
                                IResourceLanguageConverter converter = (IResourceLanguageConverter)configurationElement
                                    .createExecutableExtension(ATTR_CLASS);
                                allConverters.add(converter);
                            }
                        }
                        catch (CoreException e)
                        {
                            // A contribution that cannot be created is logged and left out. The
                            // rest still load, and because the list is cached afterwards the
                            // failed one is not tried again.
                            DtPlugin.logError(e);
                        }
                    }

                    // Assigned only after the loop finishes, so other threads never see a list
                    // that is still being filled.
                    registeredResourceLanguageConverters = allConverters;
                }
            }
        }
        return registeredResourceLanguageConverters;
    }

    private List<IProjectLanguageConverter> getRegisteredProjectLanguageConverters()
    {
        if (registeredProjectLanguageConverters == null)
        {
            synchronized (LanguageConverterRegistry.class)
            {
                if (registeredProjectLanguageConverters == null)
                {
                    List<IProjectLanguageConverter> allConverters = new ArrayList<>();

                    IConfigurationElement[] configurationElements =
                        Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID);

                    for (IConfigurationElement configurationElement : configurationElements)
                    {
                        try
                        {
                            // Mirrors the resource loader; only projectConverter elements are
                            // instantiated here.
                            if (SUBITEM_PROJECT_CONVERTER.equals(configurationElement.getName()))
                            {
                                IProjectLanguageConverter converter = (IProjectLanguageConverter)configurationElement
                                    .createExecutableExtension(ATTR_CLASS);
                                allConverters.add(converter);
                            }
                        }
                        catch (CoreException e)
                        {
                            // As with resource converters, a failing project converter is logged,
                            // skipped and not retried.
                            DtPlugin.logError(e);
                        }
                    }

                    registeredProjectLanguageConverters = allConverters;
                }
            }
        }
        return registeredProjectLanguageConverters;
    }
}
