/*
 * Contract for converting a whole project's language data for a set of languages;
 * isSupportedProject tells whether process applies to a project.
 */
package com.e1c.langtool.v8.dt.languageconverter;

import com.e1c.langtool.platform.TranslateLanguage;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IProjectLanguageConverter {

    public boolean isSupportedProject (IProject project);

    public void process (IProject project, Set<TranslateLanguage> convertibleLanguages, IProgressMonitor progressMonitor);
}
