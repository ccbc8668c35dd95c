package com.e1c.langtool.v8.dt.languageconverter;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EPackage;

/**
 * Looks up language converters for model packages and for projects.
 */
public interface ILanguageConverterRegistry {

    /**
     * Вернёт языковой конвертер для ресурса модели языка.
     * @param emfRoot EMF-корень модели
     */
    public IResourceLanguageConverter getResourceLanguageConverter(EPackage emfRoot);

    /**
     * Вернёт языковые конвертеры для проекта.
     * @param project проект
     */
    public List<IProjectLanguageConverter> getSupportedProjectLanguageConverters (IProject project);

}
