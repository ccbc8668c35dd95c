// Stand-in for the host IDE's API: check API, an issue on a feature of the checked object.
package com.e1c.g5.v8.dt.check;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * An issue on a feature of the checked object. The stand-in keeps its message and feature; the
 * line ({@code -1} for none) and the extra data are not kept.
 */
public class BslCheckIssue
    implements Issue
{
    private final String message;

    private final EStructuralFeature feature;

    public BslCheckIssue(String message, EStructuralFeature feature, int lineNumber, String... issueData)
    {
        this.message = message;
        this.feature = feature;
    }

    @Override
    public String getMessage()
    {
        return message;
    }

    @Override
    public EStructuralFeature getFeature()
    {
        return feature;
    }
}
