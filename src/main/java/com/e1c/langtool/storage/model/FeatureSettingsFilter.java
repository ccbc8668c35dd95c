package com.e1c.langtool.storage.model;

/**
 * How a storage filters the features it holds by one feature property (for example {@code model},
 * {@code interface} or {@code camelcase}).
 */
public enum FeatureSettingsFilter
{
    /** Only features that have the property. */
    ONLY,
    /** Only features that do not have the property. */
    NONE
}
