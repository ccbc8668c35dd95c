/*
 * Defines a boolean check parameter that defaults to false and decides which top objects reach the
 * check. An object passes only if its project is found, is translating, has at least one interface
 * language and has at least one read storage id.
 */
package com.e1c.langtool.v8.dt.check;

import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com.e1c.g5.v8.dt.check.CheckParameterDefinition;
import com.e1c.g5.v8.dt.check.ICheckDefinition;
import com.e1c.g5.v8.dt.check.components.IBasicCheckExtension;
import com.e1c.g5.v8.dt.check.ext.ITopObjectFilter;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.StorageID;
import com.google.inject.Inject;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Translation existence check extension: adds the computed strings parameter and filters out
 * objects of projects that are not translated.
 */
public class CheckTranslationExistExtension
	implements IBasicCheckExtension
{

	/**
	 * AbstractTranslationValidator.getParameters reads the parameter under this name, so both must
	 * stay the same.
	 */
	public static final String CHECK_COMPUTED_STRING_TRANSLATION_PARAMETER_NAME = "checkComputedStringTranslation"; //$NON-NLS-N$
	private final IResourceLookup resourceLookup;
	private final IStorageSettingsManager storageSettingsManager;
	private final ITranslatingProjectManager projectManager;

	@Inject
	public CheckTranslationExistExtension(IResourceLookup resourceLookup, ITranslatingProjectManager projectManager,
			IStorageSettingsManager storageSettingsManager)
	{
		this.resourceLookup = resourceLookup;
		this.projectManager = projectManager;
		this.storageSettingsManager = storageSettingsManager;
	}


	@Override
	public void configureContextCollector(ICheckDefinition definition)
	{
		// The default value is passed as the string form of Boolean.FALSE, so computed strings are
		// not checked unless the parameter is switched on.
		CheckParameterDefinition parameterDefinition = new CheckParameterDefinition(
				CHECK_COMPUTED_STRING_TRANSLATION_PARAMETER_NAME, Boolean.class, Boolean.FALSE.toString(),
				Messages.CheckTranslationExistExtension_Check_auto_computed_strings_has_translations);
		definition.addParameterDefinition(parameterDefinition);
	}
	
	@Override
	public ITopObjectFilter contributeTopObjectFilter()
	{
		// The checks run from cheapest to costliest. Any failed condition returns false, and the
		// object is skipped before the validator ever sees it.
		return (object, prameters) -> {
			IProject project = resourceLookup.getProject(object);
			if (project == null)
			{
				return false;
			}
			ITranslatingProject translatingProject = projectManager.getProject(project);
			if (!translatingProject.isTranslating() || translatingProject.getInterfaceLanguages().isEmpty())
			{
				return false;
			}
			List<StorageID> ids = storageSettingsManager.getReadStorageIds(project);
			// A null or empty list of read storages means no stored translation could be read, so
			// the object is excluded.
			if (ids == null || ids.isEmpty())
			{
				return false;
			}
			return true;
		};

	}
}
