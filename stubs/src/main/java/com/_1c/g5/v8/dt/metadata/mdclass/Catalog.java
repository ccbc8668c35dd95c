// Stand-in for the host IDE's API: a catalog metadata object.
package com._1c.g5.v8.dt.metadata.mdclass;

/**
 * A catalog, the root of {@code src/Catalogs/<Name>/<Name>.mdo}.
 */
public interface Catalog
    extends MdObject
{
}
