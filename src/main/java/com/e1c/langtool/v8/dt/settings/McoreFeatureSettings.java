/*
 * Declares the feature settings for two core model features and one interface feature as an
 * interface with a singleton INSTANCE built by McoreFeatureSettingsImpl.init(), and exposes them
 * as constants in Literals. getFeatureSettings contributes those three settings in a fixed order.
 */
package com.e1c.langtool.v8.dt.settings;

import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.settings.FeatureSettingsContributor;
import com.e1c.langtool.v8.dt.settings.impl.McoreFeatureSettingsImpl;

import java.util.List;

public interface McoreFeatureSettings
    extends FeatureSettingsContributor
{

    interface Literals
    {
        // model items
        EFeatureSettings NAMED_ELEMENT__NAME = INSTANCE.getNamedElement_Name();

        // interface items
        EFeatureSettings STRING_VALUE__VALUE = INSTANCE.getStringValue_Value();
        /**
         * Typed as plain FeatureSettings, unlike the other two, so it does not carry an EMF
         * feature.
         */
        FeatureSettings STRING_VALUE__KEY = INSTANCE.getStringValue_Key();
    }

    McoreFeatureSettings INSTANCE = McoreFeatureSettingsImpl.init();

    // model features

    EFeatureSettings getNamedElement_Name();

    // interface features

    EFeatureSettings getStringValue_Value();
    FeatureSettings getStringValue_Key();

    default List<FeatureSettings> getFeatureSettings()
    {
        // List.of gives an immutable list in the order name, value, key.
        return List.of(Literals.NAMED_ELEMENT__NAME, Literals.STRING_VALUE__VALUE,
            Literals.STRING_VALUE__KEY);
    }

}
