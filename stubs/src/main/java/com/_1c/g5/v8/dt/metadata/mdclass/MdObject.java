// Stand-in for the host IDE's API: a metadata object: name, uuid and synonym.
package com._1c.g5.v8.dt.metadata.mdclass;

import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.dt.mcore.NamedElement;

import java.util.UUID;

import org.eclipse.emf.common.util.EMap;

/**
 * A metadata object of a configuration. Its name is the mcore {@link NamedElement} name; its
 * synonym maps language codes to texts.
 */
public interface MdObject
    extends NamedElement, IBmObject
{
    UUID getUuid();

    void setUuid(UUID value);

    EMap<String, String> getSynonym();
}
