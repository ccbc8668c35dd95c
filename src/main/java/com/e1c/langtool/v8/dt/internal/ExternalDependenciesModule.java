/*
 * Guice module that supplies interfaces implemented outside this plugin, each declared with
 * toService so that classes built by DtPlugin's injector can have them injected. The bindings fall
 * into two groups: services of the translation tool core and services of the platform for
 * projects, models, file paths and workspace lifecycle. DtPlugin.createInjector combines this
 * module with ServiceModule, whose singletons depend on these bindings; for example,
 * TranslationProjectPreferences injects ITranslatingProjectManager.
 */
package com.e1c.langtool.v8.dt.internal;

import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupportProvider;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProjectManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com._1c.g5.v8.dt.lifecycle.IServicesOrchestrator;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.wiring.AbstractServiceAwareModule;
import com.e1c.langtool.collector.ICollectingCacheManager;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.emf.collector.IComputedNameService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.external.IExternalTranslationManager;
import com.e1c.langtool.platform.ITranslatedProjectManager;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.stat.StatisticsService;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;

import org.eclipse.core.runtime.Plugin;

/**
 * Внешние зависимости плагина, получаемые как OSGi-сервисы
 */
public class ExternalDependenciesModule
    extends AbstractServiceAwareModule
{

    /**
     * Used by DtPlugin.createInjector, which passes the activator itself, so the module does not
     * depend on the static shared instance being set.
     */
    public ExternalDependenciesModule(Plugin plugin)
    {
        super(plugin);
    }

    /**
     * Falls back to DtPlugin.getDefault(), so it is meant for use after the plugin has started;
     * before start or after stop, null is passed to the base class.
     */
    public ExternalDependenciesModule()
    {
        super(DtPlugin.getDefault());
    }

    /**
     * Every binding has the same form, and no line depends on another. A new external dependency
     * needs one more bind(...).toService() line for its interface.
     */
    @Override
    protected void doConfigure()
    {
        // Services of the translation tool core. LanguageResourceProjectBroker, for instance,
        // takes three constructor arguments, and all of their types are bound in this method.
        bind(ITranslatingProjectManager.class).toService();
        bind(ITranslationStorageManager.class).toService();
        bind(IFeatureValueCollectingService.class).toService();
        bind(ITranslatedProjectManager.class).toService();
        bind(ITranslationFeatureKeyProvider.class).toService();
        bind(IExternalTranslationManager.class).toService();
        bind(IStorageSettingsManager.class).toService();
        bind(ValidatorRegistry.class).toService();
        bind(ICollectingCacheManager.class).toService();
        bind(StatisticsService.class).toService();
        bind(IFeatureSettingsService.class).toService();
        bind(IComputedNameService.class).toService();

        // Платформа DT
        bind(IResourceLookup.class).toService();
        bind(IV8ProjectManager.class).toService();
        bind(IConfigurationProvider.class).toService();
        bind(IQualifiedNameFilePathConverter.class).toService();
        bind(IBmModelManager.class).toService();
        bind(IProjectFileSystemSupportProvider.class).toService();
        bind(IRuntimeVersionSupport.class).toService();
        bind(IWorkspaceOrchestrator.class).toService();
        bind(IDtProjectManager.class).toService();
        bind(IServicesOrchestrator.class).toService();
        bind(IConfigurationProjectManager.class).toService();
    }

}
