package com.e1c.langtool.emf.collector;

import com.e1c.langtool.emf.settings.EFeatureSettings;

import org.eclipse.emf.ecore.EObject;

/**
 * Tells whether a model string is computed rather than written by hand.
 */
public interface IComputedNameService
{

    /**
     * @param object the model object
     * @param settings the settings of the feature
     * @return {@code true} if the value of the feature is computed
     */
    boolean isComputedString(EObject object, EFeatureSettings settings);
}
