// Stand-in for the host IDE's API: common functions over model features.
package com._1c.g5.v8.dt.common;

import java.util.function.Function;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Common functions.
 */
public final class Functions
{
    private Functions()
    {
    }

    /**
     * @return a function giving the readable label of a feature: its name split into words at
     *         the capitals, the first word capitalized (e.g. {@code languageCode} gives
     *         {@code Language code}); {@code null} for a {@code null} feature
     */
    public static Function<EStructuralFeature, String> featureToLabel()
    {
        return feature -> {
            if (feature == null || feature.getName() == null)
            {
                return null;
            }
            String name = feature.getName();
            StringBuilder label = new StringBuilder();
            for (int i = 0; i < name.length(); i++)
            {
                char c = name.charAt(i);
                if (i == 0)
                {
                    label.append(Character.toUpperCase(c));
                }
                else if (Character.isUpperCase(c))
                {
                    label.append(' ').append(Character.toLowerCase(c));
                }
                else
                {
                    label.append(c);
                }
            }
            return label.toString();
        };
    }
}
