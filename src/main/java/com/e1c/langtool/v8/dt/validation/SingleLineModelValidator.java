/*
 * Rejects values that span more than one line when the feature is a model feature not marked
 * multi-line. preprocessValue trims such values. Both methods use the same check, so they agree on
 * which values are affected.
 */
package com.e1c.langtool.v8.dt.validation;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.v8.dt.internal.DtPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SingleLineModelValidator
	implements FeatureValueValidator
{

	@Override
	public IStatus isValid(String value, ValidationContext context)
	{
		if (isMultilineForSinleLine(value, context))
		{
			return DtPlugin.createErrorStatus(Messages.SingleLineModelValidator_Value_has_more_than_one_line, null);
		}
		return Status.OK_STATUS;
	}

	public String preprocessValue(String value, ValidationContext context)
	{
		if (isMultilineForSinleLine(value, context))
		{
			// trim removes only leading and trailing whitespace, such as line breaks at either
			// end.
			return value.trim();
		}
		return value;
	}

	private boolean isMultilineForSinleLine(String value, ValidationContext context)
	{
		FeatureSettings settings = context.getTranslationKey().getFeatureSettings();
		if (settings.isModel() && !settings.isMultiLine() && StringUtils.isNotEmpty(value))
		{
			// String.lines splits on \n, \r or \r\n and yields no empty last line. So "a\nb"
			// counts 2 and fails, while "a\n" counts 1 and passes.
			long valueCount = value.lines().count();
			if (valueCount > 1)
			{
				return true;
			}
		}
		return false;
	}

}
