/*
 * Carries the per-feature flags that steer how a 1C:Enterprise model or interface string is
 * handled: uniqueness, camel case, multi-line, context preference and format preservation.
 * Instances are created only through Builder, which picks the plain class for interface features
 * and the V8ModelFeatureSettings subclass for model features. The subclass reads the feature's
 * value from an EObject through a pluggable function that defaults to BasicModelValueProvider.
 */
package com.e1c.langtool.v8.dt.settings;

import com._1c.g5.v8.dt.common.Functions;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.emf.settings.EFeatureSettingsImpl;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.settings.ModelValueProviderExtension;

import java.util.function.BiFunction;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class V8FeatureSettings extends EFeatureSettingsImpl implements DtFeatureSettings
{
	private static final long serialVersionUID = 7706397226745758618L;
	
	private final boolean isUnique;
    private final boolean isCamelCase;
    private final boolean isMultiLine;
    private final boolean isPreferContext;
    private final boolean isFormat;
    private final EFeatureSettings camelCaseByContent;
    
	protected V8FeatureSettings(EStructuralFeature feature, boolean isId, boolean isInterface, boolean isUnique,
			boolean isCamelCase, boolean isMultiLine, boolean isPreferContext, boolean isFormat,
			EFeatureSettings camelCaseByContent)
	{
		super(feature, isId, isInterface);
		
		this.isUnique = isUnique;
		this.isCamelCase = isCamelCase;
		this.isMultiLine = isMultiLine;
		this.isPreferContext = isPreferContext;
		this.isFormat = isFormat;
		this.camelCaseByContent = camelCaseByContent;
	}
	
    public boolean isUnique()
    {
        return isUnique;
    }
    
	@Override
	public String getPresentation()
	{
		// Uses the feature label from the shared Functions helper and falls back to getName() when
		// no label is found.
		String label = Functions.featureToLabel().apply(getEFeature());
		if (label == null)
		{
			label = getName();
		}
		return label;
	}
    
	@Override
	public boolean isCamelCase()
	{
		return isCamelCase;
	}

	@Override
	public boolean isMultiLine()
	{
		return isMultiLine;
	}

	public boolean isPreferContext()
	{
		return isPreferContext;
	}
	
	@Override
	public boolean isFormat()
	{
		return isFormat;
	}
	
	@Override
	public FeatureSettings getCamelCaseByContent()
	{
		return camelCaseByContent;
	}
	
	/**
	 * Settings for model features, which can also pull the feature's string value from a source
	 * object.
	 */
	public static final class V8ModelFeatureSettings extends V8FeatureSettings implements ModelValueProviderExtension
	{
		private static final long serialVersionUID = -3143706087254077559L;
		
		private final BiFunction<EObject, EFeatureSettings, String> valueProvider;

		protected V8ModelFeatureSettings(EStructuralFeature feature, boolean isId, boolean isInterface,
				boolean isUnique, boolean isCamelCase, boolean isMultiLine, boolean isPreferContext, boolean isFormat,
				EFeatureSettings camelCaseByContent, BiFunction<EObject, EFeatureSettings, String> valueProvider)
		{
			super(feature, isId, isInterface, isUnique, isCamelCase, isMultiLine, isPreferContext, isFormat, camelCaseByContent);
			
			this.valueProvider = valueProvider;
		}

		@Override
		public String getValue(Object source)
		{
			if (source instanceof EObject)
			{
				// The provider receives these settings, so it can reach the feature via
				// getEFeature().
				return valueProvider.apply((EObject)source, this);
			}
			
			// Any non-EObject source, null included, gives null without calling the provider.
			return null;
		}
	}
	
	public static final class Builder
	{
		private EStructuralFeature feature;
		private boolean isId;
		private boolean isInterface;
		/**
		 * Defaults to true, so a builder with neither setModel nor setInterface called builds a
		 * model feature.
		 */
		private boolean isModel = true;
		private boolean isUnique;
		private boolean isCamelCase;
		private boolean isMultiLine;
		private boolean isPreferContext;
		private boolean isFormat;
		private EFeatureSettings camelCaseByContent;
		private BiFunction<EObject, EFeatureSettings, String> valueProvider;

		public V8FeatureSettings build()
		{
			if (isModel)
			{
				if (valueProvider == null)
				{
					// The default is stored back into the builder, so later build calls on the
					// same builder reuse this provider.
					valueProvider = new BasicModelValueProvider();
				}
				
				return new V8ModelFeatureSettings(feature, isId, isInterface, isUnique, isCamelCase, isMultiLine,
						isPreferContext, isFormat, camelCaseByContent, valueProvider);
			}
			else
			{
				return new V8FeatureSettings(feature, isId, isInterface, isUnique, isCamelCase, isMultiLine,
						isPreferContext, isFormat, camelCaseByContent);
			}
		}
		
		public Builder setFeature(EStructuralFeature feature)
		{
			this.feature = feature;
			return this;
		}

		public Builder setId()
		{
			isId = true;
			// An id feature is always marked unique as well.
			return setUnique();
		}

		public Builder setInterface()
		{
			isInterface = true;
			// Interface and model are kept mutually exclusive by each setter clearing the other.
			isModel = !isInterface;
			// Interface features also prefer context, and setModel does not undo this:
			// setInterface().setModel() ends with isModel true, isInterface false and
			// isPreferContext still true.
			return setPreferContext();
		}
		
		public Builder setModel()
		{
			isModel = true;
			isInterface = !isModel;
			return this;
		}
		
		public Builder setUnique()
		{
			isUnique = true;
			return this;
		}
		
		public Builder setCamelCase()
		{
			isCamelCase = true;
			return this;
		}
		
		public Builder setMultiLine()
		{
			isMultiLine = true;
			return this;
		}
		
		public Builder setPreferContext()
		{
			isPreferContext = true;
			return this;
		}
		
		public Builder setFormat()
		{
			isFormat = true;
			return this;
		}
		
		public Builder setCamelCaseByContent(EFeatureSettings camelCaseByContent)
		{
			this.camelCaseByContent = camelCaseByContent;
			return this;
		}
		
		public Builder setModelValueProvider(BiFunction<EObject, EFeatureSettings, String> valueProvider)
		{
			this.valueProvider = valueProvider;
			return this;
		}
	}
}
