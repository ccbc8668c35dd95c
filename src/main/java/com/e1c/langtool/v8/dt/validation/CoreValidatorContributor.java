/*
 * Picks the validators that apply to a feature from its settings flags. The two camel-case
 * validators are mutually exclusive. A single-line model feature also gets
 * SingleLineModelValidator, so it ends up with two validators, and the camel-case one comes first
 * in the list.
 */
package com.e1c.langtool.v8.dt.validation;

import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.settings.ValidatorContributor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CoreValidatorContributor
	implements ValidatorContributor
{

	public Collection<FeatureValueValidator> getValidators(FeatureSettings settings)
	{
		List<FeatureValueValidator> result = new ArrayList<>();
		if (settings.isCamelCase())
		{
			result.add(new CamelCaseFeatureValidator());
		}
		// This condition matches CamelCaseContentValidator.isValidFeatureSettings, so its gate
		// always passes for the validators created here.
		if (!settings.isCamelCase() && settings.isModel() && !settings.isMultiLine())
		{
			result.add(new CamelCaseContentValidator());
		}
		if (settings.isModel() && !settings.isMultiLine())
		{
			result.add(new SingleLineModelValidator());
		}

		return result;
	}

}
