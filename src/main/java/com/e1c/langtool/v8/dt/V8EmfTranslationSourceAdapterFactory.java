/*
 * Eclipse adapter factory that turns an EObject into a TranslationSource. Each request for
 * TranslationSource takes an instance from the injected Guice provider and binds the adaptable
 * object to it. Any other adapter type, or a non-EObject adaptable, yields null.
 */
package com.e1c.langtool.v8.dt;

import com.e1c.langtool.TranslationSource;
import com.google.inject.Inject;
import com.google.inject.Provider;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.emf.ecore.EObject;

public class V8EmfTranslationSourceAdapterFactory
	implements IAdapterFactory
{

	@Inject
	private Provider<V8EmfTranslationSource> privder;

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		if (!TranslationSource.class.equals(adapterType))
		{
			return null;
		}
		if (adaptableObject instanceof EObject)
		{
			V8EmfTranslationSource translationSource = getTranslationSource();
			translationSource.setObject((EObject)adaptableObject);
			return translationSource;
		}

		return null;
	}

	@Override
	public Class<?>[] getAdapterList()
	{
		return new Class[] { TranslationSource.class };
	}

	/**
	 * Subclasses can override this to supply the source instance instead of the injected provider.
	 */
	protected V8EmfTranslationSource getTranslationSource()
	{
		return privder.get();
	}

}
