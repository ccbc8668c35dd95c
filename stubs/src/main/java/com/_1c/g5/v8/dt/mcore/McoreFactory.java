// Stand-in for the host IDE's API: the factory of the mcore EMF package.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.ecore.EFactory;

/**
 * The factory of the mcore package: {@link #create(org.eclipse.emf.ecore.EClass)} makes the
 * objects of its classes.
 */
public interface McoreFactory
    extends EFactory
{
    McoreFactory eINSTANCE = (McoreFactory)McorePackage.eINSTANCE.getEFactoryInstance();
}
