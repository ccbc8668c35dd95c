package com.e1c.langtool.platform;

import java.util.UUID;

/**
 * A language a project is translated into.
 */
public interface TranslateLanguage
{
    /**
     * @return the language code, e.g. {@code en}
     */
    String getLanguageCode();

    /**
     * @return the language name, e.g. {@code English}
     */
    String getName();

    /**
     * @return the text that shows the language to a user
     */
    String getPresentation();

    /**
     * @return the language uuid
     */
    UUID getUuid();

    /**
     * @return what the language translates, never {@code null}
     */
    TranslationOption getOption();
}
