// Stand-in for the host IDE's API: implementation of the metadata Subsystem.
package com._1c.g5.v8.dt.metadata.mdclass.impl;

import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com._1c.g5.v8.dt.metadata.mdclass.Subsystem;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * A subsystem.
 */
public class SubsystemImpl
    extends MdObjectImpl
    implements Subsystem
{
    @Override
    protected EClass eStaticClass()
    {
        return MdClassPackage.Literals.SUBSYSTEM;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<MdObject> getContent()
    {
        return (EList<MdObject>)eGet(MdClassPackage.Literals.SUBSYSTEM__CONTENT, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<Subsystem> getSubsystems()
    {
        return (EList<Subsystem>)eGet(MdClassPackage.Literals.SUBSYSTEM__SUBSYSTEMS, true);
    }
}
