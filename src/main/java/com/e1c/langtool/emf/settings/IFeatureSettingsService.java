package com.e1c.langtool.emf.settings;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * OSGi service giving the translatable features of a model object, from the settings providers
 * contributed to {@code com.e1c.langtool.v8.dt.featureSettingsProviders} and the feature settings
 * contributed to {@code com.e1c.langtool.v8.dt.featureSettingsContributors}.
 */
public interface IFeatureSettingsService
{

    /**
     * @param object the model object
     * @return the settings of its model strings, then of its interface strings; never {@code null}
     */
    List<EFeatureSettings> allSettingsByObject(EObject object);

    /**
     * @param object the model object
     * @return the settings of its model strings, never {@code null}
     */
    List<EFeatureSettings> getModelSettings(EObject object);

    /**
     * @param object the model object
     * @return the settings of its interface strings, never {@code null}
     */
    List<EFeatureSettings> getInterfaceSettings(EObject object);
}
