/*
 * Supplies feature settings for mcore model objects by appending to the caller's list: a named
 * element adds its name setting, and a string value adds its value setting. No interface settings
 * are added.
 */
package com.e1c.langtool.v8.dt.settings.impl;

import com._1c.g5.v8.dt.mcore.NamedElement;
import com._1c.g5.v8.dt.mcore.StringValue;
import com.e1c.langtool.emf.settings.AbstractFeatureSettingsProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Settings provider for mcore named elements and string values.
 */
public class BasicSettingsProvider
	extends AbstractFeatureSettingsProvider
{

	public BasicSettingsProvider()
	{
		super();
	}

	@Override
	protected void doComputeModelSettings(List<EFeatureSettings> settings, EObject object)
	{
		// The two checks are independent, so an object that is both kinds gets both entries.
		if (object instanceof NamedElement)
		{
			settings.add(McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME);
		}
		if (object instanceof StringValue)
		{
			settings.add(McoreFeatureSettings.Literals.STRING_VALUE__VALUE);
		}
	}

	@Override
	protected void doComputeInterfaceSettings(List<EFeatureSettings> settings, EObject object)
	{
	}

}
