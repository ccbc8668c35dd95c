package com.e1c.langtool;

import com.e1c.langtool.settings.FeatureSettings;

/**
 * A translatable value together with the settings of the feature that holds it.
 */
public interface TranslationKey
{

    /**
     * @return the settings of the feature holding the value
     */
    FeatureSettings getFeatureSettings();

    /**
     * @return the source value to translate, may be {@code null}
     */
    String getValue();
}
