package com.e1c.langtool.v8.dt.projectsettings;

/**
 * A project manifest (language, translated-project or dependent-project manifest) cannot be
 * read or written.
 */
public class ManifestException extends RuntimeException {
	/**
	 * This is unchecked, so the manifest helpers throw it without declaring it. The CoreException
	 * or IOException is kept as cause where there is one.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 */
	public ManifestException(String message) {
		super(message);
	}

	/**
	 * @param cause the cause
	 */
	public ManifestException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message what went wrong
	 * @param cause the cause
	 */
	public ManifestException(String message, Throwable cause) {
		super(message, cause);
	}
}
