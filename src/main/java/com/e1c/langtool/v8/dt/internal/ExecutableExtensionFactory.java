/*
 * Lets Eclipse extension declarations be created through Guice, taking the bundle and injector
 * from the running DtPlugin instance.
 */
package com.e1c.langtool.v8.dt.internal;

import com._1c.g5.wiring.AbstractGuiceAwareExecutableExtensionFactory;
import com.google.inject.Injector;

import org.osgi.framework.Bundle;

/**
 * @see org.eclipse.core.runtime.IExecutableExtensionFactory
 */
public class ExecutableExtensionFactory
    extends AbstractGuiceAwareExecutableExtensionFactory
{

    @Override
    protected Bundle getBundle()
    {
        // Throws NullPointerException if called before DtPlugin.start has set the shared instance
        // or after stop has cleared it.
        return DtPlugin.getDefault().getBundle();
    }

    @Override
    protected Injector getInjector()
    {
        return DtPlugin.getDefault().getInjector();
    }

}
