/*
 * Builds and serves camel-case name suggestions for one project. There is one storage per pair of
 * default language and model language, keyed "source-target". computeData walks collected feature
 * values and camel-cases each source and its stored translation. It keeps pairs whose names are 1
 * to 80 characters long and pass the name validator, counting them per resource. getFirst and
 * getAll answer from the ranked aggregate. Storages are file-backed under the plugin state
 * location and opened lazily by dataComputed and invalidate. A storage that throws is replaced by
 * an in-memory one, so lookups keep working without the file.
 */
package com.e1c.langtool.v8.dt.internal.camelcase;

import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.collector.ProjectMultiThreadCollectingOperation;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.model.StorageSettingsUtils;
import com.e1c.langtool.v8.dt.camelcase.ICamelCaseInterfaceProvider;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.annotation.NonNull;

public class CamelCaseInterfaceProvider implements ICamelCaseInterfaceProvider
{
	public static final String CACHE_FILE_PREFFIX = "camelcase"; //$NON-NLS-1$;
	/**
	 * Camel-cased names longer than this, or empty, are skipped both as source and as translation.
	 */
	private static final int MAX_NAME_LENGTH = 80;

	final IProject project;
	/**
	 * Keyed "sourceCode-targetCode", for example "xx-yy". Entries are replaced when a storage
	 * fails.
	 */
	private Map<String, ICamelCaseStorage> storages = new ConcurrentHashMap<>();
	private final IFeatureValueCollectingService collectingService;
	private final ITranslatingProjectManager translatingProjectManager;
	private final ValidatorRegistry registry;
	final ITranslationStorageManager storageManager;

	public CamelCaseInterfaceProvider(ITranslatingProject project,
			IFeatureValueCollectingService collectingService, ITranslatingProjectManager translatingProjectManager,
			ValidatorRegistry registry, ITranslationStorageManager storageManager)
	{
		this.collectingService = collectingService;
		this.translatingProjectManager = translatingProjectManager;
		this.registry = registry;
		this.storageManager = storageManager;
		this.project = project.getProject();
	}

	/**
	 * Synchronized so that two collections cannot run over the same storages at once.
	 */
	@Override
	synchronized public void computeData(IProgressMonitor monitor)
	{
		if (monitor.isCanceled())
		{
			return;
		}

		@NonNull ITranslatingProject translationProject = translatingProjectManager.getProject(project);
		List<TranslateLanguage> modelLanguages = translationProject.getModelLanguages();
		TranslateLanguage defaultLanguage = translationProject.getDefaultLanguage();

		if (defaultLanguage == null)
		{
			return;
		}

		String sourceLanguageCode = defaultLanguage.getLanguageCode();

		Consumer<FeatureValue> action = (FeatureValue featureValue) -> {

			if (monitor.isCanceled())
			{
				return;
			}

			for (TranslateLanguage language : modelLanguages)
			{
				// Each feature value is written to every language pair, so one collection pass
				// fills all storages.
				String nameStorage = sourceLanguageCode + "-" + language.getLanguageCode(); //$NON-NLS-1$
				ICamelCaseStorage cacheStorage = storages.get(nameStorage);
				String source = featureValue.getContextKey().getValue();
				String sourceCameCase = this.toCamelCase(source);

				if (sourceCameCase.length() <= 0 || sourceCameCase.length() > MAX_NAME_LENGTH)
				{
					continue;
				}

				// Reads the already stored translation of this value; an empty result means there
				// is nothing to learn from it for this language.
				String translation = getTranslation(featureValue, language);

				if (!translation.isEmpty())
				{
					String translationCamelCase = toCamelCase(translation);

					// Gives the validator the project, the editing storage, the target language
					// and a key for the element's name, so the translation is checked as a name
					// would be.
					FeatureValueValidator.ValidationContext context = new FeatureValueValidator.ValidationContext()
					{

						public IProject getProject()
						{
							return project;
						}

						public ITranslationStorageProvider.Storage getStorage()
						{
							return storageManager.getStorage(project, StorageSettingsUtils.EDIT_DEFAULT_STORAGE_ID);
						}

						public TranslateLanguage getLanguage()
						{
							return language;
						}

						@Override
						public TranslationKey getTranslationKey()
						{
							IFile file = featureValue.getContextKey().getSourceProject()
									.getFile(featureValue.getContextKey().getResourceId());

							// Drops the last segment of the feature key and appends the name
							// feature, pointing the check at the element's name rather than the
							// collected feature.
							FeatureKey featureKey = featureValue.getContextKey().getFeatureKey().skipLast(1).append(
									McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME.getName());

							return new ContextTranslationKeyImpl(file, featureKey,
									McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME, translationCamelCase);
						}

					};

					@NonNull
					FeatureValueValidator validator = registry
							.getValidator(McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME);
					// Sources are stored lowercased while the translation keeps its case, because
					// that is what gets suggested.
					if (translationCamelCase.length() > 0 && translationCamelCase.length() <= MAX_NAME_LENGTH
							&& validator.isValid(translationCamelCase, context).isOK())
					{
						IPath resourceId = featureValue.getContextKey().getResourceId();

						try
						{
							// Storage is looked up per language at the start of each iteration; a
							// failed put swaps in an in-memory storage so later values for the
							// pair still land. Collecting threads swap it once and share it.
							cacheStorage.put(resourceId, sourceCameCase.toLowerCase(), translationCamelCase);
						}
						catch (Exception e1)
						{

							DtPlugin.logError(e1);
							ICamelCaseStorage failed = cacheStorage;
							synchronized (storages)
							{
								cacheStorage = storages.get(nameStorage);
								// Another thread may already have swapped in a replacement; only
								// when the pair has no storage, or still has the failed one, is a
								// new in-memory storage registered and the old one stopped.
								if (cacheStorage == null || cacheStorage == failed)
								{
									cacheStorage = new CamelCaseStorageInMemory();
									cacheStorage.start();
									ICamelCaseStorage old = storages.put(nameStorage, cacheStorage);
									stopIfPossible(old);
								}
							}
							// The value that failed is written again into the replacement so that
							// it is not lost.
							cacheStorage.put(resourceId, sourceCameCase.toLowerCase(), translationCamelCase);
						}

					}
				}

			}
		};

		ICollectingParameters parameters = createCollectingParameters();

		// The full pass runs only when no storage has invalidated paths.
		if (storages.entrySet().stream().filter(k -> k.getValue().invalidatedResources().hasNext()).count() == 0)
		{
			// Первичное заполнение
			boolean collect = true;

			for (Entry<String, ICamelCaseStorage> storage : storages.entrySet())
			{
				ICamelCaseStorage camelCaseStorage = storage.getValue();
				// Each storage is marked as in a batch for the duration, so aggregation below is
				// held off while any batch stays open.
				camelCaseStorage.startBatch();
				try
				{
					if (collect)
					{
						try
						{
							ProjectMultiThreadCollectingOperation operation = ProjectMultiThreadCollectingOperation.Builder
									.newBuilder().project(project).collectingService(collectingService)
									.parameters(parameters).build();

							operation.process(action, monitor);

							// Only one successful project-wide collection is run, because the
							// action already writes to every storage. One that throws leaves
							// collect true, so the next storage's turn retries it. With no
							// storages open, no collection happens.
							collect = false;
						}
						catch (Exception e)
						{
							DtPlugin.logError(e);
						}

					}
				}
				finally
				{
					camelCaseStorage.endBatch();
				}
			}

		}
		else
		{
			// Сбор по инвалидации.
			boolean collect = true;

			for (Entry<String, ICamelCaseStorage> storage : storages.entrySet())
			{
				ICamelCaseStorage camelCaseStorage = storage.getValue();
				camelCaseStorage.startBatch();
				// The first storage with invalidated paths drives the re-collection. Later
				// storages only open and close their batch.
				if (collect)
				{

					// A copy is walked, because clearing a path removes it from the invalidated set.
					Iterator<IPath> invalidatedResources = Lists.newArrayList(camelCaseStorage.invalidatedResources())
							.iterator();

					while (invalidatedResources.hasNext())
					{
						IPath location = invalidatedResources.next();
						IFile file = this.project.getFile(location);
						try
						{
							// Reuses the first storage's invalidated list for all languages, since
							// the action writes to every pair; the file's old pairs are dropped from
							// every pair first, so that its counts are not added twice.
							storages.values().forEach(s -> s.clear(location));
							collectingService.collectFile(file, parameters, action, monitor);
							// Set after any success, but the loop over this storage's paths still
							// finishes, so every invalidated path is recollected.
							collect = false;
						}
						catch (Exception e)
						{

							DtPlugin.logError(e);
						}
					}
				}
				camelCaseStorage.endBatch();
			}
		}

		// Рассчитываем общую статистику только если нет пакетных заданий.
		if (storages.entrySet().stream().filter(k -> k.getValue().isBatch()).count() == 0)
		{
			if (monitor.isCanceled())
			{
				this.dispose();
			}

			storages.forEach((k, v) -> {
				try
				{
					v.computeAgregate(monitor);
				}
				catch (Exception e1)
				{

					DtPlugin.logError(e1);
					// A storage that fails to aggregate is replaced by an empty in-memory one, and
					// the old one is stopped.
					ICamelCaseStorage camelCaseStorage = new CamelCaseStorageInMemory();
					camelCaseStorage.start();
					ICamelCaseStorage old = storages.put(k, camelCaseStorage);
					stopIfPossible(old);
				}

			});
		}
	}

	@Override
	public String getFirst(String source, TranslateLanguage sourceLanguage, TranslateLanguage targetLanguage,
			IProgressMonitor monitor)
	{

		// With no storage for the pair, an empty string is returned; lookup errors are logged and
		// also yield an empty string.
		ICamelCaseStorage storage = storages.get(sourceLanguage.getLanguageCode() + "-" + //$NON-NLS-1$
				targetLanguage.getLanguageCode());

		if (storage == null)
		{
			return ""; //$NON-NLS-1$
		}

		String first = ""; //$NON-NLS-1$
		try
		{
			first = storage.getFirst(source, monitor);
		}
		catch (Exception e)
		{
			DtPlugin.logError(e);
		}

		return first;
	}

	@Override
	public List<String> getAll(String source, TranslateLanguage sourceLanguage, TranslateLanguage targetLanguage,
			IProgressMonitor monitor)
	{
		// Returns an empty list when the pair has no storage or the lookup fails.
		ICamelCaseStorage storage = storages.get(sourceLanguage.getLanguageCode() + "-" + //$NON-NLS-1$
				targetLanguage.getLanguageCode());

		if (storage == null)
		{
			return Collections.emptyList();
		}

		List<String> all = Collections.emptyList();
		try
		{
			all = storage.getAll(source, monitor);
		}
		catch (Exception | IllegalAccessError e)
		{
			DtPlugin.logError(e);
		}
		return all;
	}

	@Override
	public void dispose()
	{
		for (Entry<String, ICamelCaseStorage> storage : storages.entrySet())
		{
			if (storage.getValue() != null)
			{
				stopIfPossible(storage.getValue());
			}
		}

		storages.clear();

		ITranslatingProject translationProject = translatingProjectManager.getProject(project);
		List<TranslateLanguage> modelLanguages = translationProject.getModelLanguages();

		List<String> translateLanguages = modelLanguages.stream().map(TranslateLanguage::getLanguageCode)
				.collect(Collectors.toList());

		TranslateLanguage defaultLanguage = translationProject.getDefaultLanguage();

		if (defaultLanguage == null)
		{
			return;
		}

		String sourceLanguageCode = defaultLanguage.getLanguageCode();
		for (String language : translateLanguages)
		{
			String nameStorage = sourceLanguageCode + "-" + language; //$NON-NLS-1$
			File file = getProjectCacheFile(nameStorage);

			TranslationUtils.cleanUpMapDbFiles(file);
		}
	}

	@Override
	public void stop()
	{
		for (Entry<String, ICamelCaseStorage> entry : storages.entrySet())
		{
			if (entry.getValue() != null)
			{
				stopIfPossible(entry.getValue());
			}
		}

		storages.clear();
	}

	@Override
	public boolean dataComputed()
	{
		this.createOrOpenStorages();
		return storages.entrySet().stream().allMatch(e -> e.getValue().dataComputed());

	}

	@Override
	public void invalidate(IFile resource)
	{
		this.openStoragesIfExist();

		for (Entry<String, ICamelCaseStorage> storage : storages.entrySet())
		{
			try
			{
				storage.getValue().invalidate(resource);
			}
			catch (Exception | IllegalAccessError e)
			{
				DtPlugin.logError(e);

				ICamelCaseStorage camelCaseStorage = new CamelCaseStorageInMemory();
				camelCaseStorage.start();
				// Swaps the failed storage in place through the entry, then stops the old one.
				ICamelCaseStorage old = storage.setValue(camelCaseStorage);

				stopIfPossible(old);

			}

		}
	}

	private void createOrOpenStorages()
	{
		@NonNull
		ITranslatingProject translationProject = translatingProjectManager.getProject(project);
		List<TranslateLanguage> modelLanguages = translationProject.getModelLanguages();

		List<String> translateLanguages = modelLanguages.stream().map(TranslateLanguage::getLanguageCode)
				.collect(Collectors.toList());

		TranslateLanguage defaultLanguage = translationProject.getDefaultLanguage();

		if (defaultLanguage == null)
		{
			return;
		}

		String sourceLanguageCode = defaultLanguage.getLanguageCode();
		for (String language : translateLanguages)
		{
			String nameStorage = sourceLanguageCode + "-" + language; //$NON-NLS-1$
			// No storage is made for the pair whose target is the default language itself.
			if (!language.equals(sourceLanguageCode))
				storages.computeIfAbsent(nameStorage, k -> createStorage(nameStorage));

		}
	}

	private void openStoragesIfExist()
	{
		@NonNull
		ITranslatingProject translationProject = translatingProjectManager.getProject(project);
		List<TranslateLanguage> modelLanguages = translationProject.getModelLanguages();

		List<String> translateLanguages = modelLanguages.stream().map(TranslateLanguage::getLanguageCode)
				.collect(Collectors.toList());

		TranslateLanguage defaultLanguage = translationProject.getDefaultLanguage();

		if (defaultLanguage == null)
		{
			return;
		}

		String sourceLanguageCode = defaultLanguage.getLanguageCode();

		for (String language : translateLanguages)
		{
			String nameStorage = sourceLanguageCode + "-" + language; //$NON-NLS-1$

			// Skips pairs already open, and pairs whose cache file is absent, which are left to
			// createOrOpenStorages.
			if (!storages.containsKey(nameStorage))
			{
				File file = getProjectCacheFile(nameStorage);
				if (file.exists())
				{
					storages.computeIfAbsent(nameStorage, k -> createStorage(nameStorage));
				}
			}
		}
	}

	private ICollectingParameters createCollectingParameters()
	{

		// Collects interface data, child objects and sub-resources with caching enabled; the same
		// parameters serve both full and per-file collection.
		return CollectingParameters.builder().collectInterface()
				.collectChildObjects().collectSubResources().enableCache().build();
	}

	private String getTranslation(FeatureValue featureValue, TranslateLanguage language)
	{
		return getReader().getStoredTranslation(featureValue.getContextKey(), language);
	}

	private IProjectTranslationReader getReader()
	{
		return storageManager.getTranslationReader(project);
	}

	private String toCamelCase(String name)
	{
		return StringUtils.textToCamelCase(name);
	}

	/**
	 * On a failed start the storage is stopped, its files are deleted and start is retried once.
	 * If that also fails, an in-memory storage is returned, so the caller always gets a started
	 * storage.
	 */
	private ICamelCaseStorage createStorage(String fileName)
	{
		File file = getProjectCacheFile(fileName);

		ICamelCaseStorage storage = new CamelCaseStorage(file);

		try
		{
			storage.start();
			return storage;
		}
		catch (java.lang.Throwable e)
		{
			stopIfPossible(storage);
			TranslationUtils.cleanUpMapDbFiles(file);
			try
			{
				storage.start();
				return storage;
			}
			catch (java.lang.Throwable e1)
			{
				DtPlugin.logError(e1);
				stopIfPossible(storage);
				storage = new CamelCaseStorageInMemory();
				storage.start();
				return storage;
			}

		}
	}

	/**
	 * Resolves to stateLocation/camelcase/projectName/fileName, creating the folders if they are
	 * absent.
	 */
	private File getProjectCacheFile(String fileName)
	{
		IPath path = Platform.getStateLocation(DtPlugin.getDefault().getBundle());
		IPath folder = path.append(CACHE_FILE_PREFFIX).append(project.getName());

		folder.toFile().mkdirs();

		return folder.append(fileName).toFile();
	}

	/**
	 * Accepts null and logs any Throwable from stop, so that replacing or disposing a broken
	 * storage never throws.
	 */
	private void stopIfPossible(ICamelCaseStorage storage)
	{

		if (storage == null)
		{
			return;
		}

		try
		{

			storage.stop();
		}
		catch (java.lang.Throwable e2)
		{
			DtPlugin.logError(e2);
		}
	}

}
