// Stand-in for the host IDE's API: mcore element with a name.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.ecore.EObject;

/**
 * mcore element with a name.
 */
public interface NamedElement
    extends EObject
{
    String getName();

    void setName(String value);
}
