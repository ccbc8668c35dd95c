package com.e1c.langtool.emf.settings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A settings provider contributed to {@code com.e1c.langtool.v8.dt.featureSettingsProviders}
 * (element {@code provider}, attribute {@code class}): it tells the feature settings service which
 * features of a model object are translatable.
 */
public abstract class AbstractFeatureSettingsProvider
{

    /**
     * @param object the model object
     * @return the settings of its model strings that this provider knows, never {@code null}
     */
    public List<EFeatureSettings> getModelSettings(EObject object)
    {
        // A new list on every call: the subclass only adds to it, and the caller owns the result.
        List<EFeatureSettings> settings = new ArrayList<>();
        doComputeModelSettings(settings, object);
        return settings;
    }

    /**
     * @param object the model object
     * @return the settings of its interface strings that this provider knows, never {@code null}
     */
    public List<EFeatureSettings> getInterfaceSettings(EObject object)
    {
        // Same contract as getModelSettings: a new list that the caller owns, filled only by the
        // subclass.
        List<EFeatureSettings> settings = new ArrayList<>();
        doComputeInterfaceSettings(settings, object);
        return settings;
    }

    /**
     * Adds the settings of the model strings of the object.
     *
     * @param settings the list to add to
     * @param object the model object
     */
    protected abstract void doComputeModelSettings(List<EFeatureSettings> settings, EObject object);

    /**
     * Adds the settings of the interface strings of the object.
     *
     * @param settings the list to add to
     * @param object the model object
     */
    protected abstract void doComputeInterfaceSettings(List<EFeatureSettings> settings, EObject object);
}
