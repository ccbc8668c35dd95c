package com.e1c.langtool.platform;

import java.util.List;

/**
 * A project made by translation from a translating project.
 */
public interface ITranslatedProject
{
    /**
     * @return the name of the translated project
     */
    String getProjectName();

    /**
     * @return the translating project this project is translated from
     */
    ITranslatingProject getSourceProject();

    /**
     * @return the interface languages of the translated project
     */
    List<TranslateLanguage> getInterfaceLanguages();

    /**
     * @return the default language of the translated project
     */
    TranslateLanguage getDefaultLanguage();
}
