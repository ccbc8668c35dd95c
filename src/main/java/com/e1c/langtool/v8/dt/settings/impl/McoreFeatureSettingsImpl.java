/*
 * Builds mcore feature settings through builders. Each getter creates a new settings object on
 * every call rather than returning a shared instance.
 */
package com.e1c.langtool.v8.dt.settings.impl;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.settings.CommonFeatureSettings;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;
import com.e1c.langtool.v8.dt.settings.V8FeatureSettings;

/**
 * Implementation for {@link McoreFeatureSettings} interface.
 */
public class McoreFeatureSettingsImpl
	implements McoreFeatureSettings
{

	/**
	 * Initialize new instance for {@link McoreFeatureSettingsImpl} class.
	 * 
	 * @return Default initialized object.
	 */
	public static McoreFeatureSettingsImpl init()
	{
		return new McoreFeatureSettingsImpl();
	}

	@Override
	public EFeatureSettings getNamedElement_Name()
	{
		// The name feature is flagged as an identifier, unique and camel case. The string value
		// setting below keeps the builder's defaults.
		return new V8FeatureSettings.Builder().setFeature(McorePackage.Literals.NAMED_ELEMENT__NAME)
			.setId()
			.setUnique()
			.setCamelCase()
			.build();
	}

	@Override
	public EFeatureSettings getStringValue_Value()
	{
		return new V8FeatureSettings.Builder().setFeature(McorePackage.Literals.STRING_VALUE__VALUE).build();
	}

	@Override
	public FeatureSettings getStringValue_Key()
	{
		// The key is named by a plain string, not a model literal, and is not flagged unique.
		return new CommonFeatureSettings.Builder().setFeature("Key").setId().setCamelCase().build();
	}

}
