// Stand-in for the host IDE's API: base of the XML resources of the host's models.
package com._1c.g5.modeling.xml;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * An XMI resource in UTF-8 that may be given a linker, the object that links its cross
 * references once loaded. The stand-in links nothing: references are resolved by EMF as proxies,
 * and a linker given is not kept.
 */
public abstract class AbstractXmlResource
    extends XMIResourceImpl
{
    protected AbstractXmlResource(URI uri)
    {
        super(uri);
        setEncoding("UTF-8"); //$NON-NLS-1$
    }

    /**
     * @param linker the linker of this resource, {@code null} for none
     */
    public void setLinker(Object linker)
    {
        // nothing to link: the stand-in resolves references as proxies
    }
}
