/*
 * Converts selected configuration languages into translate-language objects kept in a target
 * project, registers them with the translating project, and can push their existing local-string
 * values into a translation storage before rewriting the affected resources. convertLanguage runs
 * this in two orchestrator operations. The first is exclusive: it writes the dependent manifest
 * and the language dictionary into the target project, then touches each non-default language's
 * name in a BM transaction. The second exports strings and runs the project-level converters.
 * Export collects feature values, groups root-resource URIs by EPackage, then hands each group to
 * the resource converter the registry returns for that package.
 */
package com.e1c.langtool.v8.dt.languageconverter;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.AbstractBmTask;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.core.operations.ProjectPipelineJob;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.collector.ProjectMultiThreadCollectingOperation;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.ITranslationStorageProvider.Storage;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.e1c.langtool.v8.dt.lang.model.TranslateLanguageFactory;
import com.e1c.langtool.v8.dt.lang.model.V8TranslateLanguage;
import com.e1c.langtool.v8.dt.lang.model.util.LanguageUtil;
import com.e1c.langtool.v8.dt.projectsettings.DependentManifestUtils;
import com.e1c.langtool.v8.dt.projectsettings.TranslateLanguageManifest;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Converts configuration languages to translate languages and exports their translations to a translation storage.
 */
public class LanguageConverter
{
	/**
	 * Source of the Configuration being converted; when it returns null, convertLanguage skips
	 * both phases and only calls monitor.done.
	 */
	@Inject
	private IConfigurationProvider configurationProvider;

	@Inject
	private IBmModelManager bmModelManager;

	@Inject
	private ITranslatingProjectManager translatingProjectManager;

	@Inject
	protected ITranslationStorageManager storageManager;

	@Inject
	private IFeatureValueCollectingService featureValueCollectingService;

	/**
	 * Supplies both the per-EPackage resource converters used after export and the project-level
	 * converters run at the end of the second phase.
	 */
	@Inject
	private ILanguageConverterRegistry languageConverterRegistry;

	/**
	 * Brackets the two phases of convertLanguage; every begin call is paired with endOperation in
	 * a finally block.
	 */
	@Inject
	private IWorkspaceOrchestrator workspaceOrchestrator;

	@Inject
	private IDtProjectManager dtProjectManager;

	/**
	 * Language conversion task.
	 * Associates the resource and the converter for it in one execution.
	 */
	public static class LanguageConverterTask
		extends AbstractBmTask<Void>
	{
		/**
		 * Applied in turn to every URI of workSet within the single transaction passed to execute.
		 */
		private IResourceLanguageConverter languageConverter;
		private Set<URI> workSet;
		private String defaultLanguageCode;
		/**
		 * Passed unchanged to every process call, so all resources of the set share the same
		 * cleanup languages.
		 */
		private Set<TranslateLanguage> languagesToCleanup;
		/**
		 * May be null, in which case each process call receives a null storage.
		 */
		private Storage storage;

		/**
		 * Creates task.
		 * 
		 * @param languageConverter
		 *            converter, cannot be <code>null</code>.
		 * @param workSet
		 *            set of {@link URI} of resources to translate. Cannot be <code>null</code>.
		 * @param defaultLanguageCode
		 *            configuration default language code
		 * @param languagesToCleanup
		 *            set of {@link TranslateLanguage} to cleanup
		 * @param storage
		 *            optional translation storage. Can be <code>null</code>.
		 */
		public LanguageConverterTask(IResourceLanguageConverter languageConverter, Set<URI> workSet,
				String defaultLanguageCode, Set<TranslateLanguage> languagesToCleanup, Storage storage)
		{
			// Task title comes from the NLS message bundle.
			super(Messages.LanguageConverter_LanguageConverterTask_Title);

			this.languageConverter = languageConverter;
			this.workSet = workSet;
			this.defaultLanguageCode = defaultLanguageCode;
			this.languagesToCleanup = languagesToCleanup;
			this.storage = storage;
		}

		/**
		 * Runs all URIs of the set inside one BM transaction, in the set's iteration order.
		 */
		@Override
		public Void execute(IBmTransaction transaction, IProgressMonitor monitor)
		{
			for (URI resourceURI : this.workSet)
			{
				// Cancellation returns normally and skips the remaining URIs; URIs already
				// processed are not revisited here.
				if (monitor.isCanceled())
				{
					if (DtPlugin.getDefault().isDebugging())
					{
						DtPlugin.log(DtPlugin.createWarningStatus("Language conversion cancelled while"
								+ " updating resources.")); //$NON-NLS-1$
					}

					return null;
				}

				try
				{
					// A failure on one resource is logged and the loop moves on to the next URI,
					// so one bad resource does not stop the rest.
					this.languageConverter.process(transaction, resourceURI, this.defaultLanguageCode,
							this.languagesToCleanup, this.storage, monitor);
				}
				catch (Exception e)
				{
					DtPlugin.logError(e);
				}
			}

			return null;
		}
	}

	/**
	 * Create new instance of this object.
	 * 
	 * @return new instance of this object.
	 */
	public static LanguageConverter create()
	{
		// Fields are filled by member injection, so an instance built with new alone would have
		// null services; callers should obtain instances here.
		LanguageConverter languageConverter = new LanguageConverter();
		DtPlugin.getDefault().getInjector().injectMembers(languageConverter);
		return languageConverter;
	}

	/**
	 * Converts translations to the form usable by 1C in runtime mode.
	 * 
	 * @param project
	 *            current project, cannot be <code>null</code>
	 * @param languagesToConvert
	 *            selected languages for conversion
	 * @param targetProject
	 *            project where {@link TranslateLanguage} will be stored, cannot be <code>null</code>
	 * @param exportTranslationsToStorage
	 *            if it is required to export translations to the selected storage
	 * @param storageId
	 *            storageId, cannot be <code>null</code>
	 * @param cliMode
	 *            <code>true</code> if no need to wait BM synchronization is performed
	 * @param monitor
	 *            progress monitor, cannot be <code>null</code>
	 */
	public void convertLanguage(IProject project, Set<Language> languagesToConvert, IProject targetProject,
			boolean exportTranslationsToStorage, StorageID storageId, boolean cliMode, IProgressMonitor monitor)
	{
		// With an empty selection nothing runs, and monitor.done is not called either.
		if (!languagesToConvert.isEmpty())
		{
			// The 100 ticks are split as 10 for the first phase, 45 for export and 45 for project
			// converters; when export is skipped, its share is not reported by any child.
			SubMonitor submonitor = SubMonitor.convert(monitor, 100);
			Configuration configuration = this.configurationProvider.getConfiguration(project);

			if (configuration != null)
			{
				IBmModel projectModel = this.bmModelManager.getModel(project);

				// Built once and reused in both phases, so the same instances are saved to the
				// manifest, registered, collected for and passed to the project converters.
				List<V8TranslateLanguage> languageToAdd = languagesToConvert.stream()
						.map(LanguageConverter::createDerivedLanguage).collect(Collectors.toList());

				IDtProject dtProject = this.dtProjectManager.getDtProject(project);

				// The exclusive operation holds the project's build pipeline while the manifest,
				// dictionary and BM changes are written.
				Object handle = workspaceOrchestrator.beginExclusiveOperation("Convert translate languages", //$NON-NLS-1$
						Arrays.asList(dtProject), ProjectPipelineJob.BUILD);

				try
				{
					convertLanguages(project, languagesToConvert, targetProject, configuration, languageToAdd,
							projectModel, submonitor.newChild(10));

					// Outside CLI mode this waits for BM model synchronization of the project
					// before the second phase starts.
					if (!cliMode)
					{
						this.bmModelManager.waitModelSynchronization(project);
					}
				}
				finally
				{
					workspaceOrchestrator.endOperation(handle);
				}

				Object handle2;
				// In CLI mode the second phase is also exclusive; otherwise it is registered as a
				// background operation.
				if (cliMode)
				{
					handle2 = workspaceOrchestrator.beginExclusiveOperation("Convert translate languages - 2 part", //$NON-NLS-1$
							Arrays.asList(dtProject), ProjectPipelineJob.BUILD);
				}
				else
				{
					handle2 = workspaceOrchestrator.beginBackgroundOperation("Convert translate languages - 2 part", //$NON-NLS-1$
							Arrays.asList(dtProject), ProjectPipelineJob.BUILD);
				}

				try
				{
					if (exportTranslationsToStorage)
					{
						ITranslatingProject translatingProject = this.translatingProjectManager.getProject(project);

						// Export needs a translating project and an active provider for storageId;
						// if either is missing, the storage stays null and export is skipped
						// without a message.
						if (translatingProject.isTranslating())
						{
							Storage storage = null;
							ITranslationStorageProvider provider = this.storageManager.getStorageProvider(storageId);
							if (provider != null && provider.isActive())
							{
								storage = this.storageManager.getStorage(project, storageId);
							}

							if (storage != null)
							{
								exportTranslationStrings(project, projectModel, storage,
										translatingProject.getDefaultLanguage(),
										translatingProject.getInterfaceLanguages(), languageToAdd,
										submonitor.newChild(45));
							}
						}
					}

					// Project-level converters run whether or not the export took place.
					runProjectLanguageConverters(project, languageToAdd, submonitor.newChild(45));
				}
				finally
				{
					workspaceOrchestrator.endOperation(handle2);
				}
			}

			// Reached for any non-empty selection, including when the configuration was null.
			monitor.done();
		}
	}

	private void runProjectLanguageConverters(IProject project, List<V8TranslateLanguage> convertedLanguages,
			IProgressMonitor monitor)
	{
		List<IProjectLanguageConverter> projectLanguageConverters = this.languageConverterRegistry
				.getSupportedProjectLanguageConverters(project);
		if (!projectLanguageConverters.isEmpty())
		{
			// Each converter gets 100 ticks; for example, three converters give a total of 300.
			SubMonitor submonitor = SubMonitor.convert(monitor, 100 * projectLanguageConverters.size());

			for (IProjectLanguageConverter projectLanguageConverter : projectLanguageConverters)
			{
				// Each converter receives its own immutable copy of the converted languages as a
				// set.
				projectLanguageConverter.process(project, ImmutableSet.copyOf(convertedLanguages),
						submonitor.newChild(100));
			}
		}
	}

	private static V8TranslateLanguage createDerivedLanguage(Language language)
	{
		// The result is a new V8TranslateLanguage whose content is copied from the configuration
		// Language.
		V8TranslateLanguage translateLanguage = TranslateLanguageFactory.eINSTANCE.createV8TranslateLanguage();
		LanguageUtil.copyLanguageContent(language, translateLanguage);
		return translateLanguage;
	}

	private void convertLanguages(IProject project, Set<Language> selectedLanguages, IProject targetProject,
			Configuration configuration, List<V8TranslateLanguage> languageToAdd, IBmModel projectModel,
			IProgressMonitor monitor)
	{
		// No total is set, so each newChild(1) below claims a share of the remaining work.
		SubMonitor subMonitor = SubMonitor.convert(monitor);

		// An existing but closed project is opened, and a missing one is created and then opened;
		// a CoreException is only logged, and the method goes on.
		if (!targetProject.isAccessible())
		{
			try
			{
				if (targetProject.exists() && !targetProject.isOpen())
				{
					targetProject.open(subMonitor.newChild(1));
				}
				else if (!targetProject.exists())
				{
					targetProject.create(subMonitor.newChild(1));
					targetProject.open(subMonitor.newChild(1));
				}
			}
			catch (CoreException e)
			{
				DtPlugin.logError(e);
			}
		}

		// A manifest is written only when the target is a separate project and it has no valid
		// manifest or its manifest names a different project; converting in place writes none.
		if (!project.equals(targetProject)
				&& (!DependentManifestUtils.checkManifest(targetProject) || !project.equals(DependentManifestUtils
						.readManifest(targetProject, subMonitor))))
		{
			DependentManifestUtils.writeManifest(project, targetProject, subMonitor);
		}

		// save languages dictionary
		try
		{
			// The dictionary is saved inside a workspace run scoped to the target project with
			// AVOID_UPDATE, and the refresh then brings the workspace in line with the files on
			// disk.
			ResourcesPlugin.getWorkspace().run(
					(IWorkspaceRunnable)m -> TranslateLanguageManifest.saveAll(targetProject, languageToAdd, m),
					targetProject, IWorkspace.AVOID_UPDATE, subMonitor);
			targetProject.refreshLocal(IProject.DEPTH_INFINITE, subMonitor);
		}
		catch (CoreException e)
		{
			DtPlugin.logError(e);
		}

		if (!languageToAdd.isEmpty())
		{
			this.translatingProjectManager.register(project, ImmutableList.copyOf(languageToAdd));
		}

		// Runs in the model's global context, so the name updates below are made through
		// transactional copies of the objects.
		projectModel.getGlobalContext()
				.execute(new AbstractBmTask<IStatus>(Messages.LanguageConverter_TranslationTask_Title)
				{
					@Override
					public IStatus execute(IBmTransaction transaction, IProgressMonitor progressMonitor)
					{
						Configuration transactionalConfiguration = transaction.toTransactionObject(configuration);

						Language defaultLanguage = transactionalConfiguration.getDefaultLanguage();

						for (Language language : selectedLanguages)
						{
							// The default language is compared with the transactional
							// configuration's default and left untouched.
							if (!language.equals(defaultLanguage))
							{
								language = transaction.toTransactionObject(language);

								// reset the name to mark the language as changed
								String name = language.getName();
								// The value ends unchanged, but the two writes record a
								// modification for the language.
								language.setName(""); //$NON-NLS-1$
								language.setName(name);
							}
						}

						return Status.OK_STATUS;
					}
				});
	}

	private void exportTranslationStrings(IProject project, IBmModel projectModel, Storage storage,
			TranslateLanguage defaultLanguage, List<TranslateLanguage> interfaceLanguages,
			List<V8TranslateLanguage> convertedLanguages, IProgressMonitor monitor)
	{
		// The concurrent map, together with the concurrent sets added below, lets the collecting
		// callback add entries from more than one thread.
		Map<EPackage, Set<URI>> workList = new ConcurrentHashMap<>();

		// Only the newly converted languages are collected and written to storage.
		Set<TranslateLanguage> collectingLanguages = Sets.newHashSet(convertedLanguages);

		ICollectingParameters parameters = CollectingParameters.builder()
				.collectChildObjects()
				.collectInterface()
				.collectSubResources()
				.continueAfterFirstError()
				.setLanguages(collectingLanguages)
				.disableCache()
				.build();

		SubMonitor submonitor = SubMonitor.convert(monitor, 100);

		ProjectMultiThreadCollectingOperation operation = ProjectMultiThreadCollectingOperation.Builder.newBuilder()
				.project(project)
				.collectingService(this.featureValueCollectingService)
				.parameters(parameters)
				.build();

		// endBatchUpdate is in a finally block, so the batch is closed even if collecting throws.
		storage.beginBatchUpdate();
		try
		{
			operation.processRaw((sourceObject, featureValue) -> {
				boolean needUpdate = false;
				for (TranslateLanguage language : collectingLanguages)
				{
					String languageCode = language.getLanguageCode();
					Map<String, String> localStrings = featureValue.getLocalStrings();

					// Presence of the key is enough to queue the resource. For example, local
					// strings {"en": ""} remove the "en" translation from storage but still mark
					// the owning resource for update.
					needUpdate |= sourceObject instanceof EObject && localStrings.containsKey(languageCode);

					String translation = localStrings.get(languageCode);
					// A non-empty value is stored and an empty or absent one is removed, so for
					// these languages the storage mirrors the collected local strings.
					if (StringUtils.isNotEmpty(translation))
					{
						storage.setTranslation(featureValue, language, translation, true);
					}
					else
					{
						storage.removeTranslation(featureValue, language, true);
					}
				}

				if (needUpdate)
				{
					if (sourceObject instanceof EObject)
					{
						EObject eObject = (EObject)sourceObject;
						Resource resource = eObject.eResource();
						if (resource != null)
						{
							EList<EObject> contents = resource.getContents();
							if (contents != null && !contents.isEmpty())
							{
								// The first root content is taken as the resource root; URIs are
								// grouped by the root's EPackage, and the set keeps each resource
								// once however many strings it holds.
								EObject rootContainer = contents.get(0);
								if (rootContainer != null)
								{
									URI uri = EcoreUtil.getURI(rootContainer);
									if (uri != null)
									{
										Set<URI> uriSet = workList.computeIfAbsent(rootContainer.eClass().getEPackage(),
												ePackage -> Sets.newConcurrentHashSet());
										uriSet.add(uri);
									}
								}
							}
						}
					}
				}
			}, submonitor.newChild(50));
		}
		finally
		{
			storage.endBatchUpdate();
		}

		if (DtPlugin.getDefault().isDebugging())
		{
			DtPlugin.log(DtPlugin.createWarningStatus("Done collecting strings. Start resource updating."));
		}

		// The default language code and the cleanup set are shared by every converter call below.
		String defaultLanguageCode = defaultLanguage.getLanguageCode();

		// Cleanup covers the project's interface languages, copied into a set.
		Set<TranslateLanguage> languagesToCleanup = new HashSet<>(interfaceLanguages);

		// process workList
		try
		{
			// The runnable holds the workspace root rule with AVOID_UPDATE, so resource changes
			// from all converters are batched.
			ResourcesPlugin.getWorkspace().run((ICoreRunnable)runnableMonitor -> {

				// One tick per EPackage group.
				SubMonitor workListMonitor = SubMonitor.convert(runnableMonitor, workList.size());

				for (Map.Entry<EPackage, Set<URI>> entry : workList.entrySet())
				{
					if (DtPlugin.getDefault().isDebugging())
					{
						DtPlugin.log(DtPlugin.createWarningStatus("EPackage: " + entry.getKey()));
					}

					SubMonitor entryMonitor = workListMonitor.newChild(1);
					try
					{

						IResourceLanguageConverter languageConverter = this.languageConverterRegistry
								.getResourceLanguageConverter(entry.getKey());
						// When no converter is registered for a package, a warning is logged and
						// that group's resources are left as they are.
						if (languageConverter != null)
						{
							if (DtPlugin.getDefault().isDebugging())
							{
								DtPlugin.log(DtPlugin.createWarningStatus("Language converter: " + languageConverter));
							}

							SubMonitor converterMonitor = SubMonitor.convert(entryMonitor, entry.getValue().size());
							try
							{

								// Converters that need a transaction get one LanguageConverterTask
								// per package; converterMonitor is not advanced per URI in this
								// branch.
								if (languageConverter.isNeedTransaction())
								{
									projectModel.getGlobalContext().execute(
											new LanguageConverterTask(languageConverter, entry.getValue(),
													defaultLanguageCode, languagesToCleanup, storage));
								}
								else
								{
									for (URI resourceURI : entry.getValue())
									{
										if (DtPlugin.getDefault().isDebugging())
										{
											DtPlugin.log(DtPlugin.createWarningStatus("Resource URI: " + resourceURI));
										}

										SubMonitor resourceMonitor = converterMonitor.newChild(1);
										if (resourceMonitor.isCanceled())
										{
											if (DtPlugin.getDefault().isDebugging())
											{
												DtPlugin.log(DtPlugin.createWarningStatus(
														"Language conversion cancelled while" //$NON-NLS-1$
																+ " updating resources.")); //$NON-NLS-1$
											}

											// This return leaves the whole runnable, so the
											// remaining packages are skipped as well as the
											// remaining URIs.
											return;
										}

										try
										{
											// Non-transactional converters are called with a null
											// transaction and a one-tick monitor per resource.
											languageConverter.process(null, resourceURI, defaultLanguageCode,
													languagesToCleanup, storage, resourceMonitor);
											resourceMonitor.worked(1);
										}
										catch (Exception e1)
										{
											// A failing resource is logged and processing
											// continues with the next URI.
											DtPlugin.logError(e1);
										}
									}
								}
							}
							finally
							{
								converterMonitor.done();
							}
						}
						else
						{
							String message = MessageFormat.format("Language resource converter not found for" //$NON-NLS-1$
									+ " EPackage: {0}", //$NON-NLS-1$
									entry.getKey());

							DtPlugin.log(DtPlugin.createWarningStatus(message));
						}
					}
					finally
					{
						entryMonitor.done();
					}
				}
			}, ResourcesPlugin.getWorkspace().getRoot(), IWorkspace.AVOID_UPDATE, submonitor.newChild(50));
		}
		catch (CoreException ex)
		{
			DtPlugin.logError(ex);
		}
		// Marks the caller's monitor complete once both collecting and resource updating have
		// finished.
		monitor.done();

		if (DtPlugin.getDefault().isDebugging())
		{
			DtPlugin.log(DtPlugin.createWarningStatus("Done resource updating."));
		}
	}
}
