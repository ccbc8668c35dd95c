/*
 * Answers translation requests from the camel-case data of translating workspace projects. A
 * project is used only when it is translating, its default language code equals the source locale
 * and one of its model languages matches the target locale. Each lookup goes through
 * getTranslation, which first makes sure the project's camel-case provider has computed its data.
 * That computation runs as a Job joined under a lock on the project manager. If a wait is
 * interrupted, the project is marked stopped, and later calls for it skip computing and query the
 * provider directly. The language methods list the codes and presentations of translating projects
 * without touching that data.
 */
package com.e1c.langtool.v8.dt.internal.provider;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.external.IExternalTranslationProvider;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.query.IContextTranslationQuery;
import com.e1c.langtool.v8.dt.camelcase.ICamelCaseInterfaceProvider;
import com.e1c.langtool.v8.dt.camelcase.ICamelCaseManager;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.annotation.NonNull;

public class CamelCaseProvider implements IExternalTranslationProvider {

	private final ITranslatingProjectManager translatingProjectManager;

	private final ICamelCaseManager camelCaseManager;

	/**
	 * Projects whose cache computation wait was interrupted. doStop only ever stores true, so once
	 * an entry exists keepRunning returns false and no computation Job is scheduled for that
	 * project again.
	 */
	private Map<IProject, Boolean> stopedJob = new ConcurrentHashMap<>();

	@Inject
	public CamelCaseProvider(ITranslatingProjectManager translatingProjectManager, ICamelCaseManager camelCaseManager) {
		this.translatingProjectManager = translatingProjectManager;
		this.camelCaseManager = camelCaseManager;
	}

	@Override
	public List<String> translate(String id, String sourceLocale, String targetLocale) {
		List<String> list = new ArrayList<>();
		// Every workspace project is checked, and the results of each matching project are
		// appended in iteration order, so one id can collect entries from several projects.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			IProject project = projects[i];
			ITranslatingProject translatingProject = translatingProjectManager.getProject(project);
			if (translatingProject.isTranslating() && translatingProject.getDefaultLanguage() != null
					&& translatingProject.getDefaultLanguage().getLanguageCode().equals(sourceLocale)) {
				for (TranslateLanguage language : translatingProject.getModelLanguages()) {
					if (language.getLanguageCode().equals(targetLocale)) {
						List<String> translation = getTranslation(translatingProject, id,
								translatingProject.getDefaultLanguage(), language);
						list.addAll(translation);
						// Only the first model language with the target code is used, so each
						// project adds at most one lookup result.
						break;
					}
				}
			}
		}
		return list;
	}

	@Override
	public Map<String, List<String>> translate(List<String> ids, String sourceLocale, String targetLocale) {
		Map<String, List<String> > res = new HashMap<>();
		ids.forEach(id->{
			res.put(id,  translate(id, sourceLocale, targetLocale));
		});

		return res;
	}

	@Override
	public List<String> translate(IContextTranslationQuery query) {
		ITranslatingProject translatingProject = translatingProjectManager.getProject(query.getProjectName());
		FeatureValue featureValue = query.getFeatureValue();
		// Keys whose feature settings do not enable camel case get an empty list before any
		// project state is read.
		if (!featureValue.getContextKey().getFeatureSettings().isCamelCase()) {
			return Collections.emptyList();
		}
		List<TranslateLanguage> modelLanguages = translatingProject.getModelLanguages();

		TranslateLanguage sourceLanguage = translatingProject.getDefaultLanguage();

		// Unlike the id-based method, only the project named in the query is consulted, with the
		// same conditions on translating state and default language.
		if (!translatingProject.isTranslating() || sourceLanguage == null
				|| !sourceLanguage.getLanguageCode().equals(query.getSourceLanguage())) {
			return Collections.emptyList();
		}
		for (TranslateLanguage targetLanguage : modelLanguages) {
			if (targetLanguage.getLanguageCode().equals(query.getTargetLanguage())) {

				// The text looked up is the context key's value rather than an id passed by the
				// caller.
				String value = featureValue.getContextKey().getValue();
				return getTranslation(translatingProject, value, sourceLanguage, targetLanguage);

			}
		}
		return Collections.emptyList();
	}

	@Override
	public Set<String> getLanguageCodes() {
		Set<String> result = new HashSet<>();
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			IProject project = projects[i];
			@NonNull ITranslatingProject translating = translatingProjectManager.getProject(project);
			if (translating.isTranslating()) {
				// A translating project without a default language adds only its model languages.
				if (translating.getDefaultLanguage() != null)
					result.add(translating.getDefaultLanguage().getLanguageCode());
				translating.getModelLanguages().forEach(l -> result.add(l.getLanguageCode()));
			}
		}
		return result;
	}

	@Override
	public Map<String, String> getLanguages(String sourceLocale) {
		if (sourceLocale == null) {
			return Collections.emptyMap();
		}
		Map<String, String> result = new HashMap<>();
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			IProject project = projects[i];
			@NonNull ITranslatingProject translating = translatingProjectManager.getProject(project);
			if (translating.isTranslating() && translating.getDefaultLanguage() != null) {
				if (sourceLocale.equals(translating.getDefaultLanguage().getLanguageCode())) {
					// When several projects share the source language, a code found in more than
					// one keeps the presentation of the last project iterated.
					translating.getModelLanguages().forEach(l -> result.put(l.getLanguageCode(), l.getPresentation()));
				}
			}
		}
		return result;
	}

	private List<String> getTranslation(ITranslatingProject project, String value, TranslateLanguage source,
			TranslateLanguage target) {
		ICamelCaseInterfaceProvider camelCaseProvider = camelCaseManager.get(project);
		// The unlocked check avoids locking once data exists. The lock is the shared project
		// manager, so at most one computation is started at a time from this class, and the second
		// check inside skips work finished while waiting.
		if (!camelCaseProvider.dataComputed()) {
			synchronized (translatingProjectManager) {
				/** Проверка на случай что пока ждали разблокировку уже был посчитан кеш */
				if (!camelCaseProvider.dataComputed()) {
					if (keepRunning(project.getProject())) {
						// The computation runs as an Eclipse Job under the localized message name,
						// and join blocks the caller until it ends.
						Job globalCompute = Job.create(Messages.CamelCaseProvider_Computer_Interface_CamelCase_Cache,
								camelCaseProvider::computeData);
						globalCompute.schedule();
						try {
							globalCompute.join();
						} catch (InterruptedException e) {
							// On interruption the project is marked stopped, the error is logged
							// and the interrupt flag is restored; the lookup below still runs on
							// whatever data the provider holds.
							doStop(project.getProject());
							DtPlugin.logError(e);
							Thread.currentThread().interrupt();
						}
					}
				}
			}
		}

		// Reached whether or not computation was skipped or cut short.
		return camelCaseProvider.getAll(value, source, target, new NullProgressMonitor());
	}

	private synchronized void doStop(IProject project) {
		stopedJob.put(project, true);
	}

	private synchronized boolean keepRunning(IProject project) {
		// A missing entry means the project was never stopped; because only true is stored, a
		// present entry returns false.
		if (stopedJob.get(project) != null) {
			boolean stoped = stopedJob.get(project);
			if (stoped) {
				return false;
			}
		}
		return true;
	}

}
