package com.e1c.langtool;

import com.e1c.langtool.collector.ICollectingParameters.CollectModelType;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.platform.TranslationOption;
import com.e1c.langtool.settings.FeatureSettings;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;

/**
 * Helpers of the translation tool.
 */
public final class TranslationUtils
{
    /** The side files of a MapDB file store: physical data and transaction log. */
    private static final String[] MAPDB_FILE_SUFFIXES = { "", ".p", ".t" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private TranslationUtils()
    {
    }

    /**
     * @param computed the value is computed
     * @param unknown the value is unknown
     * @param tag the value is a tag
     * @param type which model values are collected
     * @return {@code true} if a value of this kind is collected
     */
    public static boolean isValidValueForCollectModelType(boolean computed, boolean unknown, boolean tag,
        CollectModelType type)
    {
        // Unknown and tag values are never collected, whatever the model type.
        if (unknown || tag)
        {
            return false;
        }
        // A computed value is collected only with WITH_COMPUTED; e.g. computed=true with
        // NOT_COMPUTED gives false, and computed=false always gives true.
        return !computed || type == CollectModelType.WITH_COMPUTED;
    }

    /**
     * @param object the model object, may be {@code null}
     * @return the object adapted to a translation source, or {@code null}
     */
    public static TranslationSource getTranslationSource(EObject object)
    {
        if (object == null)
        {
            return null;
        }
        // Null when no adapter to TranslationSource is registered for the object.
        return Platform.getAdapterManager().getAdapter(object, TranslationSource.class);
    }

    /**
     * @param key the key
     * @return the file holding the key's value, or {@code null}
     */
    public static IFile getTranslationSourceFile(ContextTranslationKey key)
    {
        return key.getFile();
    }

    /**
     * Model strings are translated only into languages for model and interface; interface strings
     * into every language.
     *
     * @param settings the settings of the feature
     * @param language the target language
     * @return {@code true} if values of the feature are translated into the language
     */
    public static boolean isValidFeatureForLanguage(FeatureSettings settings, TranslateLanguage language)
    {
        // An interface feature always passes; a model feature passes only for a language with the
        // MODEL_AND_INTERFACE option.
        return !settings.isModel() || language.getOption() == TranslationOption.MODEL_AND_INTERFACE;
    }

    /**
     * Deletes a MapDB file store: the file and its side files.
     *
     * @param file the store file
     */
    public static void cleanUpMapDbFiles(File file)
    {
        for (String suffix : MAPDB_FILE_SUFFIXES)
        {
            // The results of delete are ignored, so side files that are not there are skipped
            // without error. The empty suffix deletes the store file itself.
            new File(file.getPath() + suffix).delete();
        }
    }
}
