package com.e1c.langtool.settings;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * Validates, and may normalise, a translated value of a feature before it is stored.
 */
public interface FeatureValueValidator
{

    /**
     * @param value the translated value
     * @param context what the value is a translation of and where it goes
     * @return an OK status if the value is valid, otherwise a status that tells why not
     */
    IStatus isValid(String value, ValidationContext context);

    /**
     * Normalises a translated value before it is validated and stored.
     *
     * @param value the translated value
     * @param context what the value is a translation of and where it goes
     * @return the normalised value; by default the value itself
     */
    default String preprocessValue(String value, ValidationContext context)
    {
        // A validator that only overrides isValid passes the value through unchanged, so it has no
        // effect on the preprocessing chain of a composite validator.
        return value;
    }

    /**
     * What a validated value is a translation of, and where it goes.
     */
    interface ValidationContext
    {

        /**
         * @return the project the translation belongs to
         */
        IProject getProject();

        /**
         * @return the storage the translation is written to
         */
        ITranslationStorageProvider.Storage getStorage();

        /**
         * @return the language of the translation
         */
        TranslateLanguage getLanguage();

        /**
         * @return the key of the translated source value, with its feature settings
         */
        TranslationKey getTranslationKey();
    }
}
