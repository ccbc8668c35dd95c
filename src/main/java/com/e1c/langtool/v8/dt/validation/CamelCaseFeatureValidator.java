/*
 * Applies the base dotted-name checks and separator removal to every camel-case feature.
 */
package com.e1c.langtool.v8.dt.validation;

import com.e1c.langtool.settings.FeatureSettings;

public class CamelCaseFeatureValidator
	extends AbstractNamedValidator
{

	@Override
	protected boolean isValidFeatureSettings(FeatureSettings featureSettings)
	{
		return featureSettings.isCamelCase();
	}

}
