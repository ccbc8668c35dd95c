package com.e1c.langtool.common;

import java.util.Objects;

/**
 * An immutable pair of values; pairs with equal parts are equal.
 *
 * @param <K> the type of the key
 * @param <V> the type of the value
 */
public final class Pair<K, V>
{
    private final K key;
    private final V value;

    public Pair(K key, V value)
    {
        this.key = key;
        this.value = value;
    }

    public K getKey()
    {
        return key;
    }

    public V getValue()
    {
        return value;
    }

    @Override
    public int hashCode()
    {
        // Null parts are allowed, and two pairs of nulls are equal.
        return Objects.hash(key, value);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Type arguments are erased, so pairs of different declared types with equal parts are
        // equal.
        if (!(obj instanceof Pair))
        {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>)obj;
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }
}
