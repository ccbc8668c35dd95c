package com.e1c.langtool.emf.naming;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.settings.EFeatureSettings;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The key of a feature is the path of its object inside the top object (the root of the
 * containment tree), one capitalized containment feature name and the object's name (or its index
 * when it has no name) per level, followed by the capitalized feature name: {@code Synonym} for a
 * top object, {@code Attributes.Code.Synonym} for its attribute {@code Code}.
 */
public class TranslationFeatureKeyProvider
    implements ITranslationFeatureKeyProvider
{
    private static final String NAME_FEATURE = "name"; //$NON-NLS-1$

    @Override
    public FeatureKey getFeatureKey(EObject object, EFeatureSettings settings)
    {
        LinkedList<String> segments = new LinkedList<>();
        segments.add(StringUtils.capitalize(settings.getName()));
        // Walks up to the top object, which has no container and adds no segment of its own. A top
        // object's key is therefore the feature name alone.
        for (EObject current = object; current.eContainer() != null; current = current.eContainer())
        {
            EReference containment = current.eContainmentFeature();
            String name = getName(current);
            if (StringUtils.isNotEmpty(name))
            {
                segments.addFirst(name);
            }
            else if (containment.isMany())
            {
                // An unnamed element of a many-valued containment is named by its list index; for
                // example, the third element gives "2". An unnamed object in a single-valued
                // containment adds only the containment name.
                segments.addFirst(String.valueOf(((List<?>)current.eContainer().eGet(containment)).indexOf(current)));
            }
            segments.addFirst(StringUtils.capitalize(containment.getName()));
        }
        return SegmentFeatureKey.create(segments);
    }

    private static String getName(EObject object)
    {
        // Only a feature called "name" that holds a String names an object. Any other value makes
        // the object count as unnamed.
        EStructuralFeature nameFeature = object.eClass().getEStructuralFeature(NAME_FEATURE);
        if (nameFeature == null)
        {
            return null;
        }
        Object name = object.eGet(nameFeature);
        return name instanceof String ? (String)name : null;
    }
}
