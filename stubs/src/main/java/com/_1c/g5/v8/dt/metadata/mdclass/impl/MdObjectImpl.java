// Stand-in for the host IDE's API: implementation of a metadata object, a BM object identified by its uuid.
package com._1c.g5.v8.dt.metadata.mdclass.impl;

import com._1c.g5.v8.bm.core.IBmEngine;
import com._1c.g5.v8.dt.mcore.impl.NamedElementImpl;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;

import java.util.UUID;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A metadata object (as such only met as the proxy of a reference written without its type). It
 * is a top BM object when it is the root of its resource; the FQN of a top object is
 * {@code <class name>.<name>} ({@code Configuration} for the configuration); its id is derived
 * from its uuid. The BM model that holds it is found on its resource set, as an adapter that is
 * the model's {@link IBmEngine}.
 */
public class MdObjectImpl
    extends NamedElementImpl
    implements MdObject
{
    @Override
    protected EClass eStaticClass()
    {
        return MdClassPackage.Literals.MD_OBJECT;
    }

    @Override
    public UUID getUuid()
    {
        return (UUID)eGet(MdClassPackage.Literals.MD_OBJECT__UUID, true);
    }

    @Override
    public void setUuid(UUID value)
    {
        eSet(MdClassPackage.Literals.MD_OBJECT__UUID, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EMap<String, String> getSynonym()
    {
        return (EMap<String, String>)eGet(MdClassPackage.Literals.MD_OBJECT__SYNONYM, true);
    }

    @Override
    public boolean bmIsTop()
    {
        return eContainer() == null;
    }

    @Override
    public String bmGetFqn()
    {
        if (!bmIsTop())
        {
            return null;
        }
        if (this instanceof Configuration)
        {
            return eClass().getName();
        }
        return eClass().getName() + '.' + getName();
    }

    /**
     * @return a non-negative id computed from the uuid; {@code -1} when no model holds the object
     *     or it has no uuid
     */
    @Override
    public long bmGetId()
    {
        UUID uuid = getUuid();
        if (uuid == null || bmGetEngine() == null)
        {
            return -1L;
        }
        return (uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits()) & Long.MAX_VALUE;
    }

    /**
     * @return the engine of the model holding the object: the adapter of type {@link IBmEngine}
     *     on the resource set of the object's resource, {@code null} when there is none
     */
    @Override
    public IBmEngine bmGetEngine()
    {
        Resource resource = eResource();
        ResourceSet resourceSet = resource == null ? null : resource.getResourceSet();
        if (resourceSet == null)
        {
            return null;
        }
        Adapter engine = EcoreUtil.getAdapter(resourceSet.eAdapters(), IBmEngine.class);
        return engine instanceof IBmEngine ? (IBmEngine)engine : null;
    }
}
