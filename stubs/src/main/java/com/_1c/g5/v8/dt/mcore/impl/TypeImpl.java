// Stand-in for the host IDE's API: implementation of the mcore Type.
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.ContextDef;
import com._1c.g5.v8.dt.mcore.Ctor;
import com._1c.g5.v8.dt.mcore.Event;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Type;

import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * A platform type with its constructors and context definition.
 */
public class TypeImpl
    extends TypeItemImpl
    implements Type
{
    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.TYPE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<Ctor> getCtors()
    {
        return (EList<Ctor>)eGet(McorePackage.Literals.TYPE__CTORS, true);
    }

    @Override
    public ContextDef getContextDef()
    {
        return (ContextDef)eGet(McorePackage.Literals.TYPE__CONTEXT_DEF, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<Event> allEvents()
    {
        ContextDef contextDef = getContextDef();
        if (contextDef == null)
        {
            return ECollections.emptyEList();
        }
        return (EList<Event>)contextDef.eGet(McorePackage.Literals.CONTEXT_DEF__EVENTS, true);
    }
}
