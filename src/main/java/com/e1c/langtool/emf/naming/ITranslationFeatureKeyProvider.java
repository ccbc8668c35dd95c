package com.e1c.langtool.emf.naming;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.emf.settings.EFeatureSettings;

import org.eclipse.emf.ecore.EObject;

/**
 * Gives the feature key of a model object's feature inside its top object.
 */
public interface ITranslationFeatureKeyProvider
{

    /**
     * @param object the model object
     * @param settings the settings of the feature
     * @return the key, e.g. {@code Synonym} for a top object, {@code Attributes.Code.Synonym} for an
     *     attribute {@code Code} of it
     */
    FeatureKey getFeatureKey(EObject object, EFeatureSettings settings);
}
