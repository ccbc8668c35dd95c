package com.e1c.langtool.v8.dt.languageconverter;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class to get NLSed messages.
 */
final class Messages
	extends NLS
{
	/**
	 * Base name of the properties bundle from which the public static fields are filled.
	 */
	private static final String BUNDLE_NAME = "com.e1c.langtool.v8.dt.languageconverter.messages"; //$NON-NLS-1$

	public static String LanguageConverter_TranslationTask_Title;
	public static String LanguageConverter_WriteResourceTask_Title;
	public static String LanguageConverter_LanguageConverterTask_Title;
	
	private Messages()
	{
		// Is not used.
	}

	/**
	 * Filling the fields when the class loads means each title is already set at its first use.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
