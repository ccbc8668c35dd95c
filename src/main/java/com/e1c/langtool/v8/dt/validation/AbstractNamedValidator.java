/*
 * Checks and normalizes a translated name against the dotted structure of its source key. isValid
 * first asks the subclass through isValidFeatureSettings whether the check applies at all. When
 * the source has more than one dot segment, the value must have the same count of segments, and
 * every segment must pass isValidName. Otherwise the whole value is checked as one name.
 * preprocessValue uses the same dot rule and passes each segment through processName.
 */
package com.e1c.langtool.v8.dt.validation;

import com._1c.g5.v8.dt.common.StringUtils;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.v8.dt.internal.DtPlugin;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractNamedValidator implements FeatureValueValidator
{
	/**
	 * Character class that processName splits on: slash, backslash, question mark, dot, comma,
	 * semicolon, ampersand, hash, exclamation mark, space, percent, bar, hyphen and several quote
	 * marks.
	 */
	protected static final String NAME_REPLACE_CHARS = "[\\/\\\\\\?\\.,;&#!\\ %\\|\\-'`\"\u02bc]"; //$NON-NLS-1$
	/**
	 * A literal dot: split takes a regular expression, and there a bare "." would match every
	 * character.
	 */
	protected static final String DOT_SPLIT = "\\."; //$NON-NLS-1$

	protected static boolean isValidName(String value)
	{
		return StringUtils.isValidName(value);
	}

	/**
	 * This gate runs first in isValid. Returning false makes isValid accept any value without
	 * checking it.
	 */
	protected abstract boolean isValidFeatureSettings(FeatureSettings featureSettings);

	@Override
	public IStatus isValid(String value, ValidationContext context)
	{
		Assert.isNotNull(context);

		if (!isValidFeatureSettings(context.getTranslationKey().getFeatureSettings()))
		{
			return Status.OK_STATUS;
		}

		String source = context.getTranslationKey().getValue();
		if (com.e1c.langtool.common.StringUtils.isNotEmpty(source))
		{
			String[] sourceSegments = source.split(DOT_SPLIT);
			if (sourceSegments.length > 1 && com.e1c.langtool.common.StringUtils.isNotEmpty(value))
			{
				// The limit of -1 keeps trailing empty segments. With source "A.B", the value "X."
				// splits to ["X", ""], passes the count check and fails on segment 2. The value
				// "X.Y.Z" fails the count check with 3 against 2.
				String[] segments = value.split(DOT_SPLIT, -1);
				if (sourceSegments.length != segments.length)
				{
					return DtPlugin.createErrorStatus(MessageFormat
							.format(Messages.AbstractNamedValidator_Segments_count_with_dot_N_is_not_equal_to_source_M,
									segments.length, sourceSegments.length),
							null);
				}

				for (int i = 0; i < segments.length; i++)
				{
					String segment = segments[i];
					if (com.e1c.langtool.common.StringUtils.isNullOrEmpty(segment) || !isValidName(segment))
					{
						// The segment position in the message is 1-based.
						return DtPlugin.createErrorStatus(
								MessageFormat.format(Messages.AbstractNamedValidator_Name_has_not_valid_J_segment_name,
										context.getTranslationKey().getFeatureSettings().getPresentation(), //
										i + 1),
								null);
					}
				}

				return Status.OK_STATUS;
			}
		}

		// This is reached when the source has at most one dot segment, or when the value is empty
		// under a multi-segment source.
		if (com.e1c.langtool.common.StringUtils.isNotEmpty(value))
		{
			if (!isValidName(value))
			{
				return DtPlugin.createErrorStatus(
						MessageFormat.format(Messages.AbstractNamedValidator_Name_is_not_valid, //
								context.getTranslationKey().getFeatureSettings().getPresentation()),
						null);
			}
		}

		return Status.OK_STATUS;
	}

	public String preprocessValue(String value, ValidationContext context)
	{
		String source = context.getTranslationKey().getValue();
		if (com.e1c.langtool.common.StringUtils.isNotEmpty(source))
		{
			String[] soutceSegments = source.split(DOT_SPLIT);
			if (soutceSegments.length > 1 && com.e1c.langtool.common.StringUtils.isNotEmpty(value))
			{
				// With no limit, split drops trailing empty segments, so "X.Y." is rejoined as
				// "X.Y".
				String[] segments = value.split(DOT_SPLIT);
				for (int i = 0; i < segments.length; i++)
				{
					segments[i] = processName(segments[i]);
				}
				return String.join(".", segments); //$NON-NLS-1$
			}
		}
		return processName(value);
	}

	private String processName(String value)
	{
		String newValue = value;
		if (com.e1c.langtool.common.StringUtils.isNotEmpty(newValue))
		{
			// The value is split on any separator character. A value such as "a-b" becomes "a" and
			// "b", each goes through capitalize, and they are joined with nothing between them. A
			// value with no separator gives one piece and comes back unchanged.
			String[] segments = newValue.split(NAME_REPLACE_CHARS);
			if (segments.length > 1)
			{
				for (int i = 0; i < segments.length; i++)
				{
					String segment = segments[i];
					segments[i] = com.e1c.langtool.common.StringUtils.capitalize(segment);
				}
				newValue = String.join("", segments); //$NON-NLS-1$
			}
		}
		return newValue;
	}
}
