/*
 * Contract for a provider that computes its data under a progress monitor. The data can be
 * stopped, invalidated per file and disposed. The provider answers the first match or all matches
 * for a source value from one language into another.
 */
package com.e1c.langtool.v8.dt.camelcase;

import com.e1c.langtool.platform.TranslateLanguage;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.annotation.NonNull;

public interface ICamelCaseInterfaceProvider
{

	void computeData(@NonNull IProgressMonitor monitor);

	void dispose();

	void stop();

	void invalidate(IFile file);

	boolean dataComputed();

	String getFirst(@NonNull String srcValue, @NonNull TranslateLanguage srcLang, @NonNull TranslateLanguage dstLang,
			@NonNull IProgressMonitor monitor);

	List<String> getAll(@NonNull String srcValue, @NonNull TranslateLanguage srcLang, @NonNull TranslateLanguage dstLang,
			@NonNull IProgressMonitor monitor);
}
