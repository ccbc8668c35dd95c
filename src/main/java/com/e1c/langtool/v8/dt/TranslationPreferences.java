package com.e1c.langtool.v8.dt;

import com._1c.g5.wiring.IManagedService;

import org.eclipse.core.resources.IProject;

/**
 * Preferences.
 *
 */
public interface TranslationPreferences
    extends IManagedService
{

    /**
     * получить сохраненные настройки из предпочтений для данного проекта
     * @param project проект
     * @return объект сохраненных настроек
     */
    TranslationProperties getTranslationProperties(IProject project);

}
