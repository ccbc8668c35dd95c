// Stand-in for the host IDE's API: registers instances built by a Guice injector as OSGi services.
package com._1c.g5.wiring;

import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers instances that a Guice injector builds as OSGi services under the type they were asked
 * for, and unregisters them again.
 */
public class InjectorAwareServiceRegistrator
{
    private final BundleContext context;
    private final Supplier<Injector> injector;
    private final List<Registered> registered = new ArrayList<>();

    /**
     * Creates the registrator.
     *
     * @param context the context the services are registered with, not {@code null}
     * @param injector supplies the injector when a service is registered, not {@code null}
     */
    public InjectorAwareServiceRegistrator(BundleContext context, Supplier<Injector> injector)
    {
        this.context = context;
        this.injector = injector;
    }

    /**
     * Starts the registration of a managed service: it is deactivated when it is unregistered.
     *
     * @param <T> the service type
     * @param type the type the instance is built for and registered under, not {@code null}
     * @return the registration builder
     */
    public <T extends IManagedService> ManagedServiceBuilder<T> managedService(Class<T> type)
    {
        return new ManagedServiceBuilder<>(type);
    }

    /**
     * Starts the registration of a plain service.
     *
     * @param <T> the service type
     * @param type the type the instance is built for and registered under, not {@code null}
     * @return the registration builder
     */
    public <T> ServiceBuilder<T> service(Class<T> type)
    {
        return new ServiceBuilder<>(type);
    }

    /**
     * Unregisters every service registered by this registrator, the last one first, and deactivates
     * the managed ones.
     */
    public synchronized void unregisterServices()
    {
        for (int i = registered.size() - 1; i >= 0; i--)
        {
            Registered service = registered.get(i);
            try
            {
                service.registration.unregister();
            }
            catch (IllegalStateException e)
            {
                // already unregistered, for example by the framework when the bundle stopped
            }
            if (service.managed != null)
            {
                service.managed.deactivate();
            }
        }
        registered.clear();
    }

    private synchronized <T> T register(Class<T> type, boolean managed, boolean activate)
    {
        T instance = injector.get().getInstance(type);
        if (activate)
        {
            ((IManagedService)instance).activate();
        }
        ServiceRegistration<T> registration = context.registerService(type, instance, null);
        registered.add(new Registered(registration, managed ? (IManagedService)instance : null));
        return instance;
    }

    private record Registered(ServiceRegistration<?> registration, IManagedService managed)
    {
    }

    /**
     * Registers a plain service.
     *
     * @param <T> the service type
     */
    public final class ServiceBuilder<T>
    {
        private final Class<T> type;

        private ServiceBuilder(Class<T> type)
        {
            this.type = type;
        }

        /**
         * Builds the instance with the injector and registers it.
         *
         * @return the registered instance
         */
        public T registerInjected()
        {
            return register(type, false, false);
        }
    }

    /**
     * Registers a managed service.
     *
     * @param <T> the service type
     */
    public final class ManagedServiceBuilder<T extends IManagedService>
    {
        private final Class<T> type;
        private boolean activate;

        private ManagedServiceBuilder(Class<T> type)
        {
            this.type = type;
        }

        /**
         * Makes {@link #registerInjected()} activate the instance before it is registered.
         *
         * @return this builder
         */
        public ManagedServiceBuilder<T> activateBeforeRegistration()
        {
            this.activate = true;
            return this;
        }

        /**
         * Builds the instance with the injector, activates it when asked, and registers it.
         *
         * @return the registered instance
         */
        public T registerInjected()
        {
            return register(type, true, activate);
        }
    }
}
