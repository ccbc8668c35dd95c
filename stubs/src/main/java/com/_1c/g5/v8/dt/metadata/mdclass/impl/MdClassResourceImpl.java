// Stand-in for the host IDE's API: the XMI resource of a .mdo file.
package com._1c.g5.v8.dt.metadata.mdclass.impl;

import com._1c.g5.modeling.xml.AbstractXmlResource;

import org.eclipse.emf.common.util.URI;

/**
 * The resource of a {@code .mdo} file: XMI in UTF-8 holding one top metadata object. Objects
 * with a uuid are referenced by it.
 */
public class MdClassResourceImpl
    extends AbstractXmlResource
{
    public MdClassResourceImpl(URI uri)
    {
        super(uri);
    }
}
