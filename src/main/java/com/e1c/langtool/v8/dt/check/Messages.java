/*
 * Eclipse NLS message holder for this package. The static initializer fills each public string
 * field from the package's messages bundle, matching bundle keys to field names.
 */
package com.e1c.langtool.v8.dt.check;

import org.eclipse.osgi.util.NLS;

final class Messages
	extends NLS
{
	private static final String BUNDLE_NAME = "com.e1c.langtool.v8.dt.check.messages"; //$NON-NLS-N$

	public static String AbstractTranslationValidator_No_translation_for_value_in_key_into_languages;
	public static String CheckTranslationExistExtension_Check_auto_computed_strings_has_translations;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
		// Do nothing.
	}
}
