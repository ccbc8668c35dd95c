// Stand-in for the host IDE's API: the factory of the metadata EMF package.
package com._1c.g5.v8.dt.metadata.mdclass;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates metadata objects.
 */
public interface MdClassFactory
    extends EFactory
{
    MdClassFactory eINSTANCE = (MdClassFactory)MdClassPackage.eINSTANCE.getEFactoryInstance();

    Language createLanguage();
}
