package com.e1c.langtool.storage.model;

import java.util.ArrayList;

/**
 * An ordered list of storage ids, each the string form of a
 * {@link com.e1c.langtool.storage.StorageID StorageID} ({@code providerId:segment}).
 */
public class StorageIdList
    extends ArrayList<String>
{

    /**
     * Fixed because ArrayList is Serializable. The entries are not checked for the
     * providerId:segment form.
     */
    private static final long serialVersionUID = 1L;

}
