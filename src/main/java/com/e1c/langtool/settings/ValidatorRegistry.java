package com.e1c.langtool.settings;

import com.e1c.langtool.emf.settings.EFeatureSettings;

/**
 * OSGi service giving the validator of a feature, made of the validators that the contributors to
 * {@code com.e1c.langtool.v8.dt.validatorContributors} give for it.
 */
public interface ValidatorRegistry
{

    /**
     * @param settings the settings of the validated feature
     * @return a validator that applies every contributed validator of the feature: its status is
     *         the first one that is not OK, its preprocessing runs theirs one after another; never
     *         {@code null} (it accepts everything when nothing is contributed)
     */
    FeatureValueValidator getValidator(EFeatureSettings settings);
}
