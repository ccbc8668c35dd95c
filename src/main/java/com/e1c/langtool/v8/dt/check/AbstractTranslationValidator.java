/*
 * Base check that reports strings that have no stored translation. configureCheck adds an
 * extension that defines the computed-strings parameter and skips objects of projects that are not
 * translated. checkTranslation collects the feature values of an object and looks up a stored
 * translation for each non-empty value in every interface language except the default one. For
 * each value it adds one issue that names every language left without a translation. Collecting
 * parameters are cached per project, and subclasses can change the lookup or the reporting by
 * overriding getTranslation or addNoTranslationMessage.
 */
package com.e1c.langtool.v8.dt.check;

import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com.e1c.g5.v8.dt.check.BslCheckIssue;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.Issue;
import com.e1c.g5.v8.dt.check.components.BasicCheck;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.collector.IComputedNameService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.collector.CollectingContext;
import com.e1c.langtool.v8.dt.collector.FeaturesCollectorUtil;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public abstract class AbstractTranslationValidator
	extends BasicCheck<AbstractTranslationValidator.TranslationValidatorContext>
{

	@Inject
	protected IResourceLookup resourceLookup;
	@Inject
	protected IStorageSettingsManager storageSettingsManager;
	@Inject
	protected IFeatureValueCollectingService collectingService;
	@Inject
	protected IFeatureSettingsService settingsService;
	@Inject
	protected ITranslationFeatureKeyProvider featureKeyProvider;
	@Inject
	protected IComputedNameService computedNameService;
	@Inject
	protected IV8ProjectManager v8ProjectManager;
	@Inject
	protected ITranslatingProjectManager projectManager;

	@Inject
	private ITranslationStorageManager storageManager;

	/**
	 * Each project's parameters are built from the check parameters the first time that project is
	 * seen. A later change to the computed-strings parameter does not reach a project that is
	 * already cached, for as long as this validator lives.
	 */
	private final Map<IProject, CollectingParameters> collectingParameters = new ConcurrentHashMap<>();

	public AbstractTranslationValidator()
	{
		super();
	}

	@Override
	protected void configureCheck(CheckConfigurer builder)
	{

		// This extension both defines the computed-strings parameter that getParameters reads and
		// filters out top objects of projects that have no languages or storages.
		builder.extension(new CheckTranslationExistExtension(resourceLookup, projectManager, storageSettingsManager));

	}

	@Override
	public TranslationValidatorContext prepareContext(Object object, ICheckParameters parameters,
			IProgressMonitor progressMonitor)
	{
		// The checked object must be an EObject, because the cast here fails for anything else.
		// The project in the context may be null when the lookup finds none.
		return new TranslationValidatorContext(resourceLookup,
				resourceLookup.getProject((EObject)object));
	}

	/**
	 * Do check.
	 * @param object
	 *            the object
	 * @param resultAcceptor
	 *            the result acceptor
	 * @param parameters
	 *            the parameters
	 * @param monitor
	 *            the monitor
	 */
	protected void checkTranslation(EObject object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
			IProgressMonitor monitor)
	{
		// Each guard returns without reporting anything: no project, a project that is not
		// translating, or a project with no interface languages.
		IProject project = resourceLookup.getProject(object);
		if (project == null)
		{
			return;
		}
		ITranslatingProject translatingProject = projectManager.getProject(project);
		if (!translatingProject.isTranslating())
		{
			return;
		}
		List<TranslateLanguage> languages = translatingProject.getInterfaceLanguages();
		if (languages.isEmpty())
		{
			return;
		}
		// May be null, and in that case no language is skipped as the source language.
		TranslateLanguage defaultLanguage = translatingProject.getDefaultLanguage();

		// Runs once for each feature value the collector finds, and values whose context key is
		// empty are ignored. Example: languages ru, en and de with default ru, a stored en
		// translation and no de translation gives one issue that lists only the de language name.
		BiConsumer<Object, FeatureValue> action = (o, featureValue) -> {
			if (StringUtils.isNotEmpty(featureValue.getContextKey().getValue()))
			{
				// A hash set, so language names appear in the message in no guaranteed order.
				Set<String> languagesWithoutTranslation = Sets.newHashSet();
				// Scan languages.
				for (TranslateLanguage language : languages)
				{
					// The default language is the source language: nothing is translated into it.
					if (defaultLanguage != null && defaultLanguage.getLanguageCode().equals(language.getLanguageCode()))
					{
						continue;
					}
					if (!TranslationUtils.isValidFeatureForLanguage(featureValue.getContextKey().getFeatureSettings(),
							language))
					{
						// This feature does not satisfy the language settings - skip.
						continue;
					}
					// Try to get translation.
					String translation = getTranslation(project, featureValue, language, object, resultAcceptor,
							parameters);
					if (StringUtils.isNullOrEmpty(translation))
					{
						languagesWithoutTranslation.add(language.getName());
					}
				}

				if (!languagesWithoutTranslation.isEmpty())
				{
					addNoTranslationMessage(object, resultAcceptor, featureValue.getContextKey().getValue(),
							featureValue.getContextKey().getFeatureKey(), featureValue.getContextKey().getFeatureSettings(), languagesWithoutTranslation);
				}
			}
		};
		// The context combines the cached collecting parameters, the injected services, the
		// default language code of the object and the action above, which the collector calls for
		// every value.
		CollectingContext context = new CollectingContext(getParameters(project, parameters), collectingService,
				settingsService, featureKeyProvider, computedNameService,
				FeaturesCollectorUtil.getDefaultLanguageCode(object, v8ProjectManager), action);

		FeaturesCollectorUtil.collectFeatures(object, context, monitor);
	}

	/**
	 * Get translation for language.
	 * @param project
	 *            the project
	 * @param featureValue
	 *            value
	 * @param language
	 *            language
	 * @param object
	 *            feature object
	 * @param resultAcceptor
	 *            the result acceptor
	 * @param parameters
	 *            parameters
	 * @return translation or null
	 */
	protected String getTranslation(IProject project, FeatureValue featureValue, TranslateLanguage language,
			EObject object, ResultAcceptor resultAcceptor, ICheckParameters parameters)
	{
		// The translation is read from the project's reader, keyed by the value's context key,
		// with an empty storage-type array.
		return getReader(project).getStoredTranslation(featureValue.getContextKey(), language,
				new ITranslationStorageProvider.Storage.Type[0]);
	}

	protected void addNoTranslationMessage(EObject object, ResultAcceptor resultAcceptor, String value, FeatureKey key, FeatureSettings featureSettings,
			Collection<String> languages)
	{
		// The message gets the value, the feature key and the language names joined by ", ", for
		// example "German, French".
		String message = MessageFormat.format(Messages.AbstractTranslationValidator_No_translation_for_value_in_key_into_languages, value, key, String.join(", ", languages)); //$NON-NLS-1$
		// checkTranslation calls this only with a non-empty list. The empty-list branch attaches
		// the issue to the object, and to the feature when one is known.
		if (languages.isEmpty())
		{
			EStructuralFeature feature = getMessageFeature(featureSettings);
			if (feature == null)
			{
				resultAcceptor.addIssue(message, object);
			}
			else
			{
				resultAcceptor.addIssue(message, object,
						feature);
			}
		}
		else
		{
			// For a non-empty list the issue is built as a BslCheckIssue carrying the message
			// feature, -1 and the language names as an array.
			Issue issue = new BslCheckIssue(message, getMessageFeature(featureSettings),
				-1,
				languages.toArray(new String[0]));
			resultAcceptor.addIssue(issue);
		}
	}

	protected EStructuralFeature getMessageFeature(FeatureSettings featureSettings)
	{
		// Only EMF-backed settings have a structural feature to point at; for any other settings
		// this returns null.
		if (featureSettings instanceof EFeatureSettings)
		{
			return ((EFeatureSettings)featureSettings).getEFeature();
		}
		return null;
	}

	protected ICollectingParameters getParameters(IProject project, ICheckParameters parameters)
	{
		// computeIfAbsent on the concurrent map runs the builder at most once for each project.
		// The parameters always collect model and interface strings with caching on, and they add
		// computed strings only when the check parameter is true.
		return collectingParameters.computeIfAbsent(project, k -> {
			boolean checkComputedStringTranslation = parameters.getBoolean(
					CheckTranslationExistExtension.CHECK_COMPUTED_STRING_TRANSLATION_PARAMETER_NAME);
			CollectingParameters.Builder builder = CollectingParameters.builder().collectModel().collectInterface().enableCache();
			if (checkComputedStringTranslation)
			{
				builder.collectComputedStrings();
			}
			return builder.build();
		});
	}

	protected IProjectTranslationReader getReader(IProject project)
	{
		// The reader is fetched from the storage manager on each call, not kept by the validator.
		return storageManager.getTranslationReader(project);
	}

	/**
	 * An inner, non-static class, so each context is tied to the validator instance that created
	 * it. It holds the resource lookup and the project resolved for the checked object.
	 */
	public class TranslationValidatorContext // NOSONAR
	{
		private final IResourceLookup resourceLookup;
		private final IProject project;

		public TranslationValidatorContext(IResourceLookup resourceLookup, IProject project)
		{
			this.resourceLookup = resourceLookup;
			this.project = project;

		}

		public IResourceLookup getResourceLookup()
		{
			return resourceLookup;
		}

		
		public IProject getProject()
		{
			return project;
		}

	}

}
