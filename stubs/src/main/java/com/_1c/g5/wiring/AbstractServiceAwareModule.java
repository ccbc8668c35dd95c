// Stand-in for the host IDE's API: a Guice module that binds types to OSGi services.
package com._1c.g5.wiring;

import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Scope;
import com.google.inject.TypeLiteral;
import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.binder.ScopedBindingBuilder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.util.function.Supplier;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * A Guice module whose {@code bind(X.class).toService()} binds X to the service registered under
 * X in the OSGi service registry. The service is looked up through the bundle context of the
 * module's plug-in each time Guice provides X, not when the module is configured.
 */
public abstract class AbstractServiceAwareModule
    extends AbstractModule
{
    /**
     * How long a provision waits for a service that is not registered yet, in milliseconds.
     */
    private static final long SERVICE_WAIT_MILLIS = 10_000;

    private final Supplier<BundleContext> context;

    /**
     * Creates the module for a bundle context.
     *
     * @param context the context services are looked up with, not {@code null}
     */
    protected AbstractServiceAwareModule(BundleContext context)
    {
        this.context = () -> context;
    }

    /**
     * Creates the module for a plug-in: services are looked up with its bundle's context.
     *
     * @param plugin the plug-in, not {@code null}
     */
    protected AbstractServiceAwareModule(Plugin plugin)
    {
        this.context = () -> plugin.getBundle().getBundleContext();
    }

    @Override
    protected final void configure()
    {
        doConfigure();
    }

    /**
     * Declares the module's bindings.
     */
    protected abstract void doConfigure();

    @Override
    protected <T> ServiceBindingBuilder<T> bind(Class<T> type)
    {
        return new ServiceBindingBuilder<>(type, super.bind(type));
    }

    private <T> T getService(Class<T> type)
    {
        BundleContext bundleContext = context.get();
        if (bundleContext == null)
        {
            throw new IllegalStateException("Cannot provide " + type.getName() //$NON-NLS-1$
                + ": the plug-in's bundle is not active"); //$NON-NLS-1$
        }
        ServiceReference<T> reference = bundleContext.getServiceReference(type);
        if (reference == null)
        {
            // The service may be registered a moment later by a bundle that is still starting.
            ServiceTracker<T, T> tracker = new ServiceTracker<>(bundleContext, type, null);
            tracker.open();
            try
            {
                tracker.waitForService(SERVICE_WAIT_MILLIS);
                reference = tracker.getServiceReference();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            finally
            {
                tracker.close();
            }
        }
        T service = reference == null ? null : bundleContext.getService(reference);
        if (service == null)
        {
            throw new IllegalStateException("No OSGi service is registered for " + type.getName()); //$NON-NLS-1$
        }
        return service;
    }

    /**
     * The Guice binding builder of a type, with {@link #toService()}.
     *
     * @param <T> the bound type
     */
    public final class ServiceBindingBuilder<T>
        implements AnnotatedBindingBuilder<T>
    {
        private final Class<T> type;
        private final AnnotatedBindingBuilder<T> delegate;

        private ServiceBindingBuilder(Class<T> type, AnnotatedBindingBuilder<T> delegate)
        {
            this.type = type;
            this.delegate = delegate;
        }

        /**
         * Binds the type to the OSGi service registered under it, looked up at provision time.
         */
        public void toService()
        {
            delegate.toProvider((Provider<T>)() -> getService(type));
        }

        @Override
        public LinkedBindingBuilder<T> annotatedWith(Class<? extends Annotation> annotationType)
        {
            return delegate.annotatedWith(annotationType);
        }

        @Override
        public LinkedBindingBuilder<T> annotatedWith(Annotation annotation)
        {
            return delegate.annotatedWith(annotation);
        }

        @Override
        public ScopedBindingBuilder to(Class<? extends T> implementation)
        {
            return delegate.to(implementation);
        }

        @Override
        public ScopedBindingBuilder to(TypeLiteral<? extends T> implementation)
        {
            return delegate.to(implementation);
        }

        @Override
        public ScopedBindingBuilder to(Key<? extends T> targetKey)
        {
            return delegate.to(targetKey);
        }

        @Override
        public void toInstance(T instance)
        {
            delegate.toInstance(instance);
        }

        @Override
        public ScopedBindingBuilder toProvider(Provider<? extends T> provider)
        {
            return delegate.toProvider(provider);
        }

        @Override
        public ScopedBindingBuilder toProvider(jakarta.inject.Provider<? extends T> provider)
        {
            return delegate.toProvider(provider);
        }

        @Override
        public ScopedBindingBuilder toProvider(Class<? extends jakarta.inject.Provider<? extends T>> providerType)
        {
            return delegate.toProvider(providerType);
        }

        @Override
        public ScopedBindingBuilder toProvider(
            TypeLiteral<? extends jakarta.inject.Provider<? extends T>> providerType)
        {
            return delegate.toProvider(providerType);
        }

        @Override
        public ScopedBindingBuilder toProvider(Key<? extends jakarta.inject.Provider<? extends T>> providerKey)
        {
            return delegate.toProvider(providerKey);
        }

        @Override
        public <S extends T> ScopedBindingBuilder toConstructor(Constructor<S> constructor)
        {
            return delegate.toConstructor(constructor);
        }

        @Override
        public <S extends T> ScopedBindingBuilder toConstructor(Constructor<S> constructor,
            TypeLiteral<? extends S> type)
        {
            return delegate.toConstructor(constructor, type);
        }

        @Override
        public void in(Class<? extends Annotation> scopeAnnotation)
        {
            delegate.in(scopeAnnotation);
        }

        @Override
        public void in(Scope scope)
        {
            delegate.in(scope);
        }

        @Override
        public void asEagerSingleton()
        {
            delegate.asEagerSingleton();
        }
    }
}
