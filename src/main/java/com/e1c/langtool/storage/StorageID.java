package com.e1c.langtool.storage;

import java.util.Objects;

/**
 * The id of a translation storage: the id of its provider and the storage's segment in it. Its
 * string form is {@code providerId:segment}.
 */
public final class StorageID
{

    private final String providerId;

    private final String segment;

    public StorageID(String providerId, String segment)
    {
        this.providerId = providerId;
        this.segment = segment;
    }

    /**
     * Reads the string form {@code providerId:segment}; a string without a colon is a provider id
     * with an empty segment.
     *
     * @param id the string form, not {@code null}
     * @return the storage id, never {@code null}
     */
    public static StorageID parse(String id)
    {
        // Only the first colon splits, so a segment may itself hold colons: "a:b:c" gives provider
        // "a" and segment "b:c".
        int index = id.indexOf(':');
        if (index < 0)
        {
            // Both "p" and "p:" parse to provider "p" with an empty segment, so toString does not
            // tell them apart.
            return new StorageID(id, ""); //$NON-NLS-1$
        }
        return new StorageID(id.substring(0, index), id.substring(index + 1));
    }

    public String getProviderId()
    {
        return providerId;
    }

    public String getSegment()
    {
        return segment;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof StorageID))
        {
            return false;
        }
        StorageID other = (StorageID)obj;
        // Null parts compare equal to null parts, so ids built with null still work as map keys.
        return Objects.equals(providerId, other.providerId) && Objects.equals(segment, other.segment);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(providerId, segment);
    }

    @Override
    public String toString()
    {
        return providerId + ':' + segment;
    }
}
