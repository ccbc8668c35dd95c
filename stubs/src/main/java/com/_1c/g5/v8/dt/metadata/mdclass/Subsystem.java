// Stand-in for the host IDE's API: a subsystem: the metadata objects it lists and its child subsystems.
package com._1c.g5.v8.dt.metadata.mdclass;

import org.eclipse.emf.common.util.EList;

/**
 * A subsystem, the root of {@code src/Subsystems/<Name>/<Name>.mdo}. Its content refers to
 * metadata objects of other files; its child subsystems are contained in it.
 */
public interface Subsystem
    extends MdObject
{
    EList<MdObject> getContent();

    EList<Subsystem> getSubsystems();
}
