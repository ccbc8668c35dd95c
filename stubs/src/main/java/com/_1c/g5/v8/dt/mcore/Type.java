// Stand-in for the host IDE's API: mcore platform type: its constructors and its context definition.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.common.util.EList;

/**
 * mcore platform type: its constructors and its context definition.
 */
public interface Type
    extends TypeItem
{
    EList<Ctor> getCtors();

    ContextDef getContextDef();

    /**
     * @return the events of the type's context definition, empty when it has none
     */
    EList<Event> allEvents();
}
