package com.e1c.langtool.settings;

import java.io.Serializable;

/**
 * Describes how one translatable feature of a source is handled: its name, whether it is a model
 * (source code) or an interface (user visible) string, an identifier, camel case or multi-line.
 */
public interface FeatureSettings
    extends Serializable
{

    /**
     * @return the name of the feature, never {@code null}
     */
    String getName();

    /**
     * @return the feature presentation shown to the user, never {@code null}
     */
    String getPresentation();

    /**
     * @return {@code true} if the feature identifies its owner (an id feature is also unique)
     */
    boolean isId();

    /**
     * @return {@code true} if the feature holds a camel case name
     */
    boolean isCamelCase();

    /**
     * @return {@code true} if the feature value may hold more than one line
     */
    boolean isMultiLine();

    /**
     * @return {@code true} if the feature is a model (source) string; the opposite of {@link #isInterface()}
     */
    boolean isModel();

    /**
     * @return {@code true} if the feature is an interface (user visible) string
     */
    boolean isInterface();
}
