package com.e1c.langtool.collector;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.emf.settings.EFeatureSettings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;

/**
 * A feature value that holds no model object, only its key, so it can be kept and serialized.
 */
public class PersistableFeatureValue
    implements FeatureValue, Serializable
{
    /**
     * A fixed id keeps kept values readable by this class.
     */
    private static final long serialVersionUID = 2264802458432329546L;

    private final ContextTranslationKey contextKey;
    private final boolean computedValue;
    private final String comment;
    /**
     * Declared as HashMap, a serializable type, so the translations are written with the value.
     */
    private final HashMap<String, String> localStrings = new HashMap<>();

    /**
     * @param file the file holding the value
     * @param featureKey the key of the feature inside the file
     * @param settings the settings of the feature
     * @param value the source value
     * @param computedValue the value is computed
     */
    public PersistableFeatureValue(IFile file, FeatureKey featureKey, EFeatureSettings settings, String value,
        boolean computedValue)
    {
        // Values built from a file and feature key never have a comment.
        this(new ContextTranslationKeyImpl(file, featureKey, settings, value), computedValue, null);
    }

    /**
     * @param contextKey the key of the value
     * @param computedValue the value is computed
     * @param comment the comment of the value, may be {@code null}
     */
    public PersistableFeatureValue(ContextTranslationKey contextKey, boolean computedValue, String comment)
    {
        this.contextKey = contextKey;
        this.computedValue = computedValue;
        this.comment = comment;
    }

    @Override
    public ContextTranslationKey getContextKey()
    {
        return contextKey;
    }

    @Override
    public Map<String, String> getLocalStrings()
    {
        // The live map, not a copy: callers add the translations in place. The class keeps no
        // equals, so two values are equal only if they are the same instance.
        return localStrings;
    }

    @Override
    public boolean isComputedValue()
    {
        return computedValue;
    }

    @Override
    public String getComment()
    {
        return comment;
    }
}
