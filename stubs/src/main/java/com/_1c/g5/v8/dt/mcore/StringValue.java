// Stand-in for the host IDE's API: mcore string value.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.ecore.EObject;

/**
 * mcore string value.
 */
public interface StringValue
    extends EObject
{
}
