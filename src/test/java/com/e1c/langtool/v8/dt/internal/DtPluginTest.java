/*
 * Checks that the OSGi runtime has started the plug-in bundle and that its injector can build an
 * instance for each binding of ServiceModule and ExternalDependenciesModule. It then checks that a
 * set of listed services in the OSGi registry are the very instances the injector gives. It also
 * checks that the external translation provider extension point creates a CamelCaseProvider.
 */
package com.e1c.langtool.v8.dt.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.e1c.langtool.v8.dt.TestProjects;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.camelcase.ICamelCaseManager;
import com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager;
import com.e1c.langtool.v8.dt.internal.collector.DtCollectingCacheManager;
import com.e1c.langtool.v8.dt.internal.platform.ExternalProjectRegistratorService;
import com.e1c.langtool.v8.dt.internal.provider.CamelCaseProvider;
import com.e1c.langtool.v8.dt.internal.stat.DtStatisticsService;
import com.e1c.langtool.v8.dt.settings.LocalizableTopEObjects;
import com.google.inject.Binding;
import com.google.inject.Injector;
import com.google.inject.spi.Element;
import com.google.inject.spi.Elements;

/**
 * The OSGi runtime starts the plug-in, its injector resolves every binding and its services
 * are in the registry.
 */
public class DtPluginTest
{
    @Test
    public void runtimeStartsPluginWithInjectorAndServices() throws Exception
    {
        Bundle bundle = FrameworkUtil.getBundle(DtPlugin.class);
        assertEquals(Bundle.ACTIVE, bundle.getState());
        DtPlugin plugin = DtPlugin.getDefault();
        Injector injector = plugin.getInjector();

        // Elements.getElements lists the modules' bindings without building a new injector, so
        // each key is resolved from the plug-in's live injector.
        List<Element> elements = Elements.getElements(new ServiceModule(), new ExternalDependenciesModule(plugin));
        for (Element element : elements)
        {
            if (element instanceof Binding)
            {
                // Any binding whose dependencies cannot be satisfied makes getInstance throw,
                // which fails the test.
                assertNotNull(injector.getInstance(((Binding<?>)element).getKey()));
            }
        }

        for (Class<?> type : List.of(ExternalProjectRegistratorService.class, IDocumentProcessingSettingsManager.class,
            TranslationPreferences.class, LocalizableTopEObjects.class, ICamelCaseManager.class,
            DtCollectingCacheManager.class, DtStatisticsService.class))
        {
            // assertSame requires the registered service and the injector's instance to be one
            // object, not two instances of the same type.
            assertSame(injector.getInstance(type), TestProjects.service(type));
        }

        // Takes the first contribution to the extension point; with no contributions the array
        // index throws.
        IConfigurationElement provider = Platform.getExtensionRegistry()
            .getConfigurationElementsFor("com.e1c.langtool.v8.dt.externalTranslationProviders")[0]; //$NON-NLS-1$
        // createExecutableExtension instantiates the class named in the class attribute of the
        // contribution.
        assertTrue(provider.createExecutableExtension("class") instanceof CamelCaseProvider); //$NON-NLS-1$
    }
}
