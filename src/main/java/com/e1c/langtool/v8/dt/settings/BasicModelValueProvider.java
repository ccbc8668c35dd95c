package com.e1c.langtool.v8.dt.settings;

import com.e1c.langtool.emf.settings.EFeatureSettings;

import java.util.function.BiFunction;

import org.eclipse.emf.ecore.EObject;

/**
 * A basic value provider function that takes {@link EStructuralFeature} from {@link EObject} 
 * and if the result is {@link String} it is returned, otherwise <code>null</code> value is returned.
 */
public class BasicModelValueProvider
    implements BiFunction<EObject, EFeatureSettings, String>
{

    @Override
    public String apply(EObject source, EFeatureSettings feature)
    {
        // A null source yields null instead of failing, matching the non-String case.
        if (source == null)
        {
            return null;
        }

        // The feature is read through EMF reflection, so any feature type can be passed; only
        // String values are reported.
        Object property = source.eGet(feature.getEFeature());
        if (property instanceof String)
        {
            return (String)property;
        }
        
        return null;
    }

}
