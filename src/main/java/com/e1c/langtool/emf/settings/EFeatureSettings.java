package com.e1c.langtool.emf.settings;

import com.e1c.langtool.settings.FeatureSettings;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The settings of a translatable feature that is an EMF structural feature.
 */
public interface EFeatureSettings
    extends FeatureSettings
{

    /**
     * @return the EMF feature these settings describe, never {@code null}
     */
    EStructuralFeature getEFeature();
}
