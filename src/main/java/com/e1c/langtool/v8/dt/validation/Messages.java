/*
 * Holds the localized message texts for the validators.
 */
package com.e1c.langtool.v8.dt.validation;

import org.eclipse.osgi.util.NLS;

final class Messages
	extends NLS
{
	/**
	 * NLS.initializeMessages assigns each public static String field from the key of the same name
	 * in this bundle, so a field name must match its key exactly.
	 */
	private static final String BUNDLE_NAME = "com.e1c.langtool.v8.dt.validation.messages"; //$NON-NLS-1$

	public static String SingleLineModelValidator_Value_has_more_than_one_line;

	public static String AbstractNamedValidator_Segments_count_with_dot_N_is_not_equal_to_source_M;
	public static String AbstractNamedValidator_Name_has_not_valid_J_segment_name;
	public static String AbstractNamedValidator_Name_is_not_valid;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
