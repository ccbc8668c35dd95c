package com.e1c.langtool.settings;

import java.util.List;

/**
 * Contributes feature settings to the feature settings service, through the extension point
 * {@code com.e1c.langtool.v8.dt.featureSettingsContributors}. An {@code EFeatureSettings} among
 * them applies to every model object whose class has its feature.
 */
public interface FeatureSettingsContributor
{

    /**
     * @return the contributed settings, never {@code null}
     */
    List<FeatureSettings> getFeatureSettings();
}
