package com.e1c.langtool.v8.dt.projectsettings;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Constants of the language manifests.
 */
public final class TranslateLanguageConstants {
	/**
	 * The project-relative folder of the language manifests: a language {@code <Name>} is kept in
	 * {@code languages/<Name>/<Name>.tlx}. It is kept apart from {@code src}, where the
	 * configuration's own objects are stored.
	 */
	public static final IPath FOLDER_PATH_SRC_LANGUAGES = new Path("languages"); //$NON-NLS-1$

	/**
	 * Throwing keeps even a reflective call from creating an instance. The class only holds
	 * constants.
	 */
	private TranslateLanguageConstants() {
		throw new IllegalStateException("Utility class"); //$NON-NLS-1$
	}
}
