package com.e1c.langtool.settings;

import java.util.Collection;

/**
 * Contributes the validators of a feature to the {@link ValidatorRegistry}, through the extension
 * point {@code com.e1c.langtool.v8.dt.validatorContributors}.
 */
public interface ValidatorContributor
{

    /**
     * @param settings the settings of the validated feature
     * @return the validators that apply to the feature, never {@code null}
     */
    Collection<FeatureValueValidator> getValidators(FeatureSettings settings);
}
