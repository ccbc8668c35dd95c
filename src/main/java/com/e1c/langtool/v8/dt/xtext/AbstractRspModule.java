/*
 * Base Guice module that binds a service type to the instance held by the Xtext resource service
 * provider registered for a file extension. The lookup is deferred until the binding is provided.
 * The returned builder lets subclasses choose a scope.
 */
package com.e1c.langtool.v8.dt.xtext;

import com._1c.g5.wiring.AbstractServiceAwareModule;
import com.google.inject.binder.ScopedBindingBuilder;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.osgi.framework.BundleContext;

public abstract class AbstractRspModule
	extends AbstractServiceAwareModule
{

	public AbstractRspModule(BundleContext context)
	{
		super(context);
	}

	public AbstractRspModule(Plugin pluginInstance)
	{
		super(pluginInstance);
	}

	protected <T> ScopedBindingBuilder bindToRspService(Class<T> clazz, String fileExt)
	{
		Assert.isNotNull(clazz);
		Assert.isNotNull(fileExt);

		// The registry lookup and the service fetch happen inside the provider each time it is
		// called, not at bind time. A missing provider or service surfaces as
		// IllegalStateException only on injection.
		return bind(clazz).toProvider(() -> {
			IResourceServiceProvider rsp = getResourceServiceProvider(fileExt);
			if (rsp == null)
			{
				throw new IllegalStateException(
						MessageFormat.format("Cannot find IResourceServiceProvider for given language file extension: {0}", //$NON-NLS-1$
								fileExt));
			}
			T serivce = rsp.get(clazz);
			if (serivce == null)
			{
				throw new IllegalStateException(MessageFormat.format(
						"Cannot find service \"{0}\" in RSP for given language file extension: {1}", //$NON-NLS-1$
						clazz.getName(), fileExt));
			}
			return serivce;
		});
	}

	private IResourceServiceProvider getResourceServiceProvider(String fileExt)
	{
		// The registry resolves providers by extension, so a wildcard name is built: extension
		// "ext" gives the URI "*.ext".
		URI uri = URI.createURI("*." + fileExt); //$NON-NLS-1$
		IResourceServiceProvider rsp = IResourceServiceProvider.Registry.INSTANCE.getResourceServiceProvider(uri);
		return rsp;
	}

}
