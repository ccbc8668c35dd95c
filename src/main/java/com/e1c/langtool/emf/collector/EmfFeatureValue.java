package com.e1c.langtool.emf.collector;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.emf.settings.EFeatureSettings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;

/**
 * A feature value of an EMF model object, located by the URI of the object's resource.
 */
public class EmfFeatureValue
    implements EFeatureValue, Serializable
{
    /**
     * A fixed id keeps kept values readable by this class.
     */
    private static final long serialVersionUID = -3129650542203377146L;

    /** The resource URI as text, since {@link URI} is not serializable. */
    private final String resourceUri;
    private final EFeatureSettings settings;
    private final FeatureKey featureKey;
    private final String value;
    private final boolean computedValue;
    private final boolean unknown;
    private final boolean tag;
    /**
     * Translations take no part in equals or hashCode, so values differing only in local strings
     * are equal.
     */
    private final HashMap<String, String> localStrings = new HashMap<>();

    /**
     * @param objectUri the URI of the object holding the value, may be {@code null}
     * @param settings the settings of the feature
     * @param featureKey the key of the feature
     * @param value the source value
     * @param computedValue the value is computed
     * @param unknown the value is unknown
     * @param tag the value is a tag
     */
    public EmfFeatureValue(URI objectUri, EFeatureSettings settings, FeatureKey featureKey, String value,
        boolean computedValue, boolean unknown, boolean tag)
    {
        // trimFragment drops the object part, so all values of one resource share this URI.
        // "a.mdo#//@x" keeps "a.mdo", and the object itself is not kept.
        this.resourceUri = objectUri == null ? null : objectUri.trimFragment().toString();
        this.settings = settings;
        this.featureKey = featureKey;
        this.value = value;
        this.computedValue = computedValue;
        this.unknown = unknown;
        this.tag = tag;
    }

    @Override
    public URI getResourceUri()
    {
        // A new URI is parsed on each call.
        return resourceUri == null ? null : URI.createURI(resourceUri);
    }

    /**
     * @return {@code null}: the value is located by its resource URI
     */
    @Override
    public IFile getFile()
    {
        return null;
    }

    @Override
    public ContextTranslationKey getContextKey()
    {
        // The file is always null here, and a new key is built on each call.
        return new ContextTranslationKeyImpl(getFile(), featureKey, settings, value);
    }

    @Override
    public Map<String, String> getLocalStrings()
    {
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
        return null;
    }

    @Override
    public int hashCode()
    {
        // Settings are left out, but equals compares only their features, so equal values still
        // hash alike.
        return Objects.hash(resourceUri, featureKey, value, computedValue, unknown, tag);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Comparing classes means a subclass instance is never equal to an instance of this class.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        EmfFeatureValue other = (EmfFeatureValue)obj;
        return Objects.equals(resourceUri, other.resourceUri) && Objects.equals(featureKey, other.featureKey)
            && Objects.equals(value, other.value) && computedValue == other.computedValue
            && unknown == other.unknown && tag == other.tag
            && Objects.equals(settings == null ? null : settings.getEFeature(),
                other.settings == null ? null : other.settings.getEFeature());
    }
}
