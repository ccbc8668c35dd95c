// Stand-in for the host IDE's API: implementation of the metadata Catalog.
package com._1c.g5.v8.dt.metadata.mdclass.impl;

import com._1c.g5.v8.dt.metadata.mdclass.Catalog;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * A catalog.
 */
public class CatalogImpl
    extends MdObjectImpl
    implements Catalog
{
    @Override
    protected EClass eStaticClass()
    {
        return MdClassPackage.Literals.CATALOG;
    }
}
