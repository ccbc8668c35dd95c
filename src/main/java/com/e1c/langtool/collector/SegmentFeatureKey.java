/*
 * A feature key held as an unmodifiable snapshot of its segments; append and skipLast each build a
 * new key and leave this one unchanged. Equality and hash follow the segment list alone, so a key
 * equals any FeatureKey with the same segments.
 */
package com.e1c.langtool.collector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Immutable {@link FeatureKey} over a list of segments; {@link #toString()} joins them by '.'.
 */
public final class SegmentFeatureKey
    implements FeatureKey
{
    private static final long serialVersionUID = -2381409657212083155L;

    private final List<String> segments;

    private SegmentFeatureKey(List<String> segments)
    {
        // List.copyOf throws NullPointerException on a null list or null segment, and later
        // changes to the caller's list never show here.
        this.segments = List.copyOf(segments);
    }

    /**
     * @param segments the segments of the key
     * @return new key
     */
    public static FeatureKey create(List<String> segments)
    {
        return new SegmentFeatureKey(segments);
    }

    /**
     * @param segments the segments of the key
     * @return new key
     */
    public static FeatureKey create(String... segments)
    {
        return new SegmentFeatureKey(Arrays.asList(segments));
    }

    @Override
    public List<String> getSegments()
    {
        return segments;
    }

    @Override
    public FeatureKey append(FeatureKey key)
    {
        if (key == null)
        {
            return this;
        }
        List<String> result = new ArrayList<>(segments);
        result.addAll(key.getSegments());
        return new SegmentFeatureKey(result);
    }

    @Override
    public FeatureKey append(String segment)
    {
        List<String> result = new ArrayList<>(segments);
        result.add(segment);
        return new SegmentFeatureKey(result);
    }

    @Override
    public FeatureKey skipLast(int count)
    {
        // The count is clamped at zero: key a.b.c with count 2 gives a, and with count 5 gives an
        // empty key.
        return new SegmentFeatureKey(segments.subList(0, Math.max(0, segments.size() - count)));
    }

    @Override
    public int hashCode()
    {
        return segments.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof FeatureKey && segments.equals(((FeatureKey)obj).getSegments());
    }

    @Override
    public String toString()
    {
        return String.join(".", segments); //$NON-NLS-1$
    }
}
