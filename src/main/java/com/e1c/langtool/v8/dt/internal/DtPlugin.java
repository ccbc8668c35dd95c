package com.e1c.langtool.v8.dt.internal;

import com._1c.g5.wiring.InjectorAwareServiceRegistrator;
import com._1c.g5.wiring.ServiceInitialization;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.camelcase.ICamelCaseManager;
import com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager;
import com.e1c.langtool.v8.dt.internal.collector.DtCollectingCacheManager;
import com.e1c.langtool.v8.dt.internal.platform.ExternalProjectRegistratorService;
import com.e1c.langtool.v8.dt.internal.stat.DtStatisticsService;
import com.e1c.langtool.v8.dt.settings.LocalizableTopEObjects;
import com.google.inject.Guice;
import com.google.inject.Injector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class DtPlugin
    extends Plugin
{

    /**
     * Плагин поддержки портирования
     */
    public static final String PLUGIN_ID = "com.e1c.langtool.v8.dt"; //$NON-NLS-1$

    /**
     * {@code true} - трейсить события XText (по включению опции com.e1c.langtool.v8.dt/trace/xtextedits)
     */
    public static boolean TRACE_XTEXT_EDITINGS;
    /**
     * {@code true} - режим отладки контексной подсказки (включается опцией
     * com.e1c.langtool.v8.dt/debug/contextdef)
     */
    public static boolean DEBUG_CONTEXT_DEF;

    // The shared instance
    private static DtPlugin plugin;

    /**
     * Возвращает текущий активированный плагин
     * @return DtPlugin {@code null} - если еще не был активирован
     */
    public static DtPlugin getDefault()
    {
        // Returns null before start and after stop, so callers running outside the plug-in's
        // active lifetime must check the result.
        return plugin;
    }

    /**
     * Залогировать сообщение
     *
     * @param status {@link IStatus}, не {@code null}
     */
    public static void log(IStatus status)
    {
        // Goes through the shared instance, so logging before start or after stop fails with a
        // NullPointerException.
        plugin.getLog().log(status);
    }

    /**
     * Создать статус ошибки и залогировать. Поле message исключения будет использовано как сообщение статуса
     *
     * @param throwable
     */
    public static void logError(Throwable throwable)
    {
        // The status message is the exception's message, which may be null.
        log(createErrorStatus(throwable.getMessage(), throwable));
    }

    /**
     * Залогировать ошибку статусом {@code ERROR}
     *
     * @param message
     * @param throwable
     */
    public static void logError(String message, Throwable throwable)
    {
        log(createErrorStatus(message, throwable));
    }

    /**
     * Создать статус ошибки {@code ERROR} плагина
     *
     * @param message сообщение
     * @param throwable
     * @return {@link IStatus}, не {@code null}
     */
    public static IStatus createErrorStatus(String message, Throwable throwable)
    {
        return new Status(IStatus.ERROR, PLUGIN_ID, 0, message, throwable);
    }

    /**
     * Создать статус предупреждения {@code WARN}
     *
     * @param message сообщение
     */
    public static IStatus createWarningStatus(String message)
    {

        return new Status(IStatus.WARNING, PLUGIN_ID, 0, message, null);
    }

    /**
     * Создать статус предупреждения {@code WARN}
     *
     * @param message сообщение
     * @param throwable {@link Exception}
     */
    public static IStatus createWarningStatus(String message, Exception throwable)
    {
        return new Status(IStatus.WARNING, PLUGIN_ID, 0, message, throwable);
    }

    private volatile Injector injector;

    private InjectorAwareServiceRegistrator registrator;

    private static BundleContext context;

    static BundleContext getContext()
    {
        return context;
    }

    @Override
    public void start(BundleContext bundleContext)
        throws Exception
    {
        DtPlugin.context = bundleContext;
        plugin = this;
        // Boolean.valueOf yields false when the debug option is unset (null), so both flags
        // default to off.
        TRACE_XTEXT_EDITINGS = Boolean
            .valueOf(Platform.getDebugOption("com.e1c.langtool.v8.dt/trace/xtextedits")); //$NON-NLS-1$
        DEBUG_CONTEXT_DEF = Boolean
            .valueOf(Platform.getDebugOption("com.e1c.langtool.v8.dt/debug/contextdef")); //$NON-NLS-1$

        // The registrator receives a supplier rather than an injector, so the injector is only
        // built when the first service is registered.
        this.registrator = new InjectorAwareServiceRegistrator(bundleContext, this::getInjector);

        // Registration is deferred to the scheduled initialization, so these services are not yet
        // available when start returns.
        ServiceInitialization.schedule(() -> {
            // Managed services are activated before they are published, so consumers never see an
            // unactivated instance.
            this.registrator.managedService(ExternalProjectRegistratorService.class)
                .activateBeforeRegistration()
                .registerInjected();

            this.registrator.service(IDocumentProcessingSettingsManager.class).registerInjected();

            this.registrator.managedService(TranslationPreferences.class).activateBeforeRegistration()
                .registerInjected();

            this.registrator.service(LocalizableTopEObjects.class).registerInjected();

            this.registrator.service(ICamelCaseManager.class).registerInjected();

            this.registrator.service(DtCollectingCacheManager.class).registerInjected();

            this.registrator.service(DtStatisticsService.class).registerInjected();
        });

    }

    @Override
    public void stop(BundleContext bundleContext)
        throws Exception
    {
        // Services are unregistered first, while the injector and the static context still exist.
        this.registrator.unregisterServices();
        DtPlugin.context = null;
        plugin = null;
        // Clearing the injector means a later start builds a fresh one instead of reusing bindings
        // from the stopped bundle.
        this.injector = null;
        super.stop(bundleContext);
    }

    /**
     * Возвращает инжектор плагина, создавая его при первом обращении
     *
     * @return {@link Injector} все зависимости плагина
     */
    public Injector getInjector()
    {
        // Double-checked locking: the volatile field lets the fast path skip the lock once the
        // injector is built, and the recheck inside the lock stops two threads from both creating
        // one.
        Injector localInstance = this.injector;
        if (localInstance == null)
        {
            // The lock is on the class rather than the instance, so it is shared by every DtPlugin
            // object.
            synchronized (DtPlugin.class)
            {
                localInstance = this.injector;
                if (localInstance == null)
                {
                    this.injector = localInstance = createInjector();
                }
            }
        }
        return localInstance;
    }

    /**
     * Модули (общий и внешние зависимости плагина)
     */
    private Injector createInjector()
    {
        try
        {
            // Every binding declared in both modules is resolved here, so a binding error surfaces
            // on the first getInjector call.
            return Guice.createInjector(new ServiceModule(), new ExternalDependenciesModule(this));
        }
        catch (Exception e)
        {
            // The failure is logged before rethrowing because the caller may be a framework thread
            // that drops the exception.
            log(createErrorStatus("Failed to create injector for " + getBundle()
                .getSymbolicName(), e));
            throw new RuntimeException("Failed to create injector for " + getBundle()
                .getSymbolicName(), e);
        }
    }
}
