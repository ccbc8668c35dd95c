/*
 * The manager hands out a single registry that turns provider ids into provider instances read
 * from the extension registry. A lookup first checks a concurrent map; on a miss it takes the
 * registry's lock, checks again and scans the contributed elements for one with that id, creating
 * its class. Only a created provider is stored, so an unknown or failing id is scanned for again
 * on each request.
 */
package com.e1c.langtool.external;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The {@link IExternalTranslationManager} service (a Declarative Services component). Its registry
 * answers the providers contributed to {@code com.e1c.langtool.v8.dt.externalTranslationProviders}
 * (element {@code provider}, attributes {@code id} and {@code class}); each provider is created on
 * the first request for its id and then kept.
 */
public class ExternalTranslationManager
    implements IExternalTranslationManager
{
    private final ITranslationProviderRegistry registry = new Registry();

    @Override
    public ITranslationProviderRegistry getTranslationProviderRegistry()
    {
        return registry;
    }

    private static final class Registry
        implements ITranslationProviderRegistry
    {
        private static final String EXTENSION_POINT = "com.e1c.langtool.v8.dt.externalTranslationProviders"; //$NON-NLS-1$
        private static final String ELEMENT_PROVIDER = "provider"; //$NON-NLS-1$
        private static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
        private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

        private final Map<String, IExternalTranslationProvider> providers = new ConcurrentHashMap<>();

        @Override
        public IExternalTranslationProvider getExternalTranslationProvider(String id)
        {
            // Returning early keeps a null id away from the ConcurrentHashMap, which rejects null
            // keys.
            if (id == null)
            {
                return null;
            }
            IExternalTranslationProvider provider = providers.get(id);
            if (provider == null)
            {
                synchronized (this)
                {
                    // The second check under the lock stops two threads that missed at the same
                    // time from each creating an instance for the same id.
                    provider = providers.get(id);
                    if (provider == null)
                    {
                        provider = create(id);
                        // A null result is not stored, since ConcurrentHashMap also rejects null
                        // values.
                        if (provider != null)
                        {
                            providers.put(id, provider);
                        }
                    }
                }
            }
            return provider;
        }

        private IExternalTranslationProvider create(String id)
        {
            for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor(EXTENSION_POINT))
            {
                // Elements with another name or id are skipped. The first matching element whose
                // class yields a provider wins. A wrong type or a creation failure is logged and
                // the scan goes on to later elements with the same id.
                if (!ELEMENT_PROVIDER.equals(element.getName()) || !id.equals(element.getAttribute(ATTRIBUTE_ID)))
                {
                    continue;
                }
                try
                {
                    Object provider = element.createExecutableExtension(ATTRIBUTE_CLASS);
                    if (provider instanceof IExternalTranslationProvider)
                    {
                        return (IExternalTranslationProvider)provider;
                    }
                    Platform.getLog(getClass()).error("Not an external translation provider: " //$NON-NLS-1$
                        + element.getAttribute(ATTRIBUTE_CLASS));
                }
                catch (CoreException e)
                {
                    Platform.getLog(getClass()).log(e.getStatus());
                }
            }
            // Reached when no element had the id or none could be created.
            return null;
        }
    }
}
