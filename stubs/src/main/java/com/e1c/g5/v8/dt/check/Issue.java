// Stand-in for the host IDE's API: check API, an issue reported by a check.
package com.e1c.g5.v8.dt.check;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * An issue reported by a check on the object it checks.
 */
public interface Issue
{
    String getMessage();

    /**
     * @return the feature of the object the issue is about, {@code null} for the whole object
     */
    EStructuralFeature getFeature();
}
