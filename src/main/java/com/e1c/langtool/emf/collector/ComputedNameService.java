package com.e1c.langtool.emf.collector;

import com.e1c.langtool.emf.settings.EFeatureSettings;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A model string is computed when its feature is derived or transient: the model computes it
 * rather than keeping what was written.
 */
public class ComputedNameService
    implements IComputedNameService
{

    @Override
    public boolean isComputedString(EObject object, EFeatureSettings settings)
    {
        // The object is not read, so every object of one feature gets the same answer. The
        // settings and their feature must not be null.
        EStructuralFeature feature = settings.getEFeature();
        return feature.isDerived() || feature.isTransient();
    }
}
