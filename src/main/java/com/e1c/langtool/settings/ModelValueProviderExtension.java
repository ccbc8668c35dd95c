package com.e1c.langtool.settings;

/**
 * Feature settings that read the model value of their feature from a source object themselves,
 * instead of the plain value of the feature.
 */
public interface ModelValueProviderExtension
{

    /**
     * @param source the source object holding the feature, may be {@code null}
     * @return the model value of the feature in the source, or {@code null} if there is none
     */
    String getValue(Object source);
}
