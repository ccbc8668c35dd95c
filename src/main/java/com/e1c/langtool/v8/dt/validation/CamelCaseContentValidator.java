/*
 * Runs the dotted-name checks only for model, single-line, non-camel-case features. It runs them
 * only when every dot segment of the source is itself a valid name.
 */
package com.e1c.langtool.v8.dt.validation;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.settings.FeatureSettings;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CamelCaseContentValidator
	extends AbstractNamedValidator
{

	@Override
	protected boolean isValidFeatureSettings(FeatureSettings featureSettings)
	{
		if (!featureSettings.isCamelCase() && featureSettings.isModel() && !featureSettings.isMultiLine())
		{
			return true;
		}
		return false;
	}

	@Override
	public IStatus isValid(String value, ValidationContext context)
	{
		String source = context.getTranslationKey().getValue();

		if (StringUtils.isNotEmpty(source))
		{
			String[] sourceSegments = source.split(DOT_SPLIT);
			// If any source segment is not a valid name, the source is not treated as a name, and
			// any value is accepted.
			for (int i = 0; i < sourceSegments.length; i++)
			{
				String segment = sourceSegments[i];
				if (!isValidName(segment))
				{
					return Status.OK_STATUS;
				}
			}

			// The base isValid still applies its own feature-settings gate before checking
			// segments.
			return super.isValid(value, context);
		}

		return Status.OK_STATUS;
	}

	@Override
	public String preprocessValue(String value, ValidationContext context)
	{
		// Unlike the base class, the value is returned untouched, with no separator removal.
		return value;
	}

}
