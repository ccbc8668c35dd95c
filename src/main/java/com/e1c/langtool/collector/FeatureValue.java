package com.e1c.langtool.collector;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.settings.FeatureSettings;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * A collected translatable value: its context key (file, feature key, settings, source value),
 * the local strings found for the requested languages and whether the value is computed. A value
 * is itself a {@link ContextTranslationKey} answering what its context key answers.
 */
public interface FeatureValue
    extends ContextTranslationKey
{

    /**
     * @return the key of the value, never {@code null}
     */
    ContextTranslationKey getContextKey();

    /**
     * @return the mutable map of language code to local string
     */
    Map<String, String> getLocalStrings();

    /**
     * @return {@code true} if the value is computed by the platform rather than written by hand
     */
    boolean isComputedValue();

    /**
     * @return the comment of the value, may be {@code null}
     */
    String getComment();

    /**
     * Every ContextTranslationKey accessor forwards to getContextKey(), so an implementation
     * supplies only the key, local strings, computed flag and comment.
     */
    @Override
    default FeatureSettings getFeatureSettings()
    {
        return getContextKey().getFeatureSettings();
    }

    @Override
    default String getValue()
    {
        return getContextKey().getValue();
    }

    @Override
    default FeatureKey getFeatureKey()
    {
        return getContextKey().getFeatureKey();
    }

    @Override
    default IPath getResourceId()
    {
        return getContextKey().getResourceId();
    }

    @Override
    default IProject getSourceProject()
    {
        return getContextKey().getSourceProject();
    }

    @Override
    default IFile getFile()
    {
        return getContextKey().getFile();
    }
}
