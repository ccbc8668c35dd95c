/*
 * Guice module that binds the plugin's own services, each as a singleton. Interfaces are paired
 * with their internal implementations, and concrete classes are bound to themselves.
 * DtPlugin.createInjector combines this module with ExternalDependenciesModule. Every service that
 * DtPlugin.start registers through the injector is bound here, so each is created once and the
 * same instance is shared between registration and injection.
 */
package com.e1c.langtool.v8.dt.internal;

import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.camelcase.ICamelCaseManager;
import com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager;
import com.e1c.langtool.v8.dt.internal.camelcase.CamelCaseManager;
import com.e1c.langtool.v8.dt.internal.collector.DtCollectingCacheManager;
import com.e1c.langtool.v8.dt.internal.documentprocessingsettings.DocumentProcessingSettingsManager;
import com.e1c.langtool.v8.dt.internal.languageconverter.LanguageConverterRegistry;
import com.e1c.langtool.v8.dt.internal.platform.ExternalProjectRegistratorService;
import com.e1c.langtool.v8.dt.internal.stat.DtStatisticsService;
import com.e1c.langtool.v8.dt.languageconverter.ILanguageConverterRegistry;
import com.e1c.langtool.v8.dt.settings.LocalizableTopEObjects;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Зависимости внутреннего стека плагина
 */
public class ServiceModule
    extends AbstractModule
{
    @Override
    protected void configure()
    {
        // Сервис, поставщик внешних проектов перехода
        bind(ExternalProjectRegistratorService.class).in(Singleton.class);

        // Not among the services DtPlugin.start registers, so it is obtained through the injector.
        bind(ILanguageConverterRegistry.class).to(LanguageConverterRegistry.class)
            .in(Singleton.class);

        bind(IDocumentProcessingSettingsManager.class)
            .to(DocumentProcessingSettingsManager.class)
            .in(Singleton.class);

        // The singleton scope on the interface binding makes the instance registered with
        // activateBeforeRegistration the same one that is injected as TranslationPreferences
        // elsewhere.
        bind(TranslationPreferences.class).to(TranslationProjectPreferences.class)
            .in(Singleton.class);

        bind(LocalizableTopEObjects.class).in(Singleton.class);

        bind(ICamelCaseManager.class).to(CamelCaseManager.class).in(Singleton.class);

        bind(DtCollectingCacheManager.class).in(Singleton.class);

        bind(DtStatisticsService.class).in(Singleton.class);

    }
}
