// Stand-in for the host IDE's API: builds plugin.xml contributions with a plug-in's Guice injector.
package com._1c.g5.wiring;

import com.google.inject.Injector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * An executable extension factory: a {@code class} attribute {@code <factory>:<class name>} in
 * {@code plugin.xml} makes the registry call this factory, which loads the named class from
 * {@link #getBundle()} and returns the instance that {@link #getInjector()} builds for it.
 */
public abstract class AbstractGuiceAwareExecutableExtensionFactory
    implements IExecutableExtensionFactory, IExecutableExtension
{
    private String className;

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
        throws CoreException
    {
        if (!(data instanceof String name) || name.isBlank())
        {
            throw new CoreException(Status.error("No class named after the factory in attribute " //$NON-NLS-1$
                + propertyName + " of " + config.getName())); //$NON-NLS-1$
        }
        this.className = name.trim();
    }

    @Override
    public Object create() throws CoreException
    {
        Class<?> type;
        try
        {
            type = getBundle().loadClass(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new CoreException(
                new Status(IStatus.ERROR, getBundle().getSymbolicName(), "Cannot load " + className, e)); //$NON-NLS-1$
        }
        return getInjector().getInstance(type);
    }

    /**
     * @return the bundle the contributed classes are loaded from
     */
    protected abstract Bundle getBundle();

    /**
     * @return the injector that builds the contributed classes
     */
    protected abstract Injector getInjector();
}
