package com.e1c.langtool.collector;

import java.io.Serializable;
import java.util.List;

/**
 * The key of a translatable feature inside its resource: a path of segments, written joined by
 * '.' (e.g. {@code Attributes.Code.Synonym}). Keys are immutable: each operation gives a new key.
 */
public interface FeatureKey
    extends Serializable
{

    /**
     * @return the segments of the key, never {@code null}
     */
    List<String> getSegments();

    /**
     * @param key the key to append, may be {@code null}
     * @return a new key with the segments of this key followed by those of {@code key}
     */
    FeatureKey append(FeatureKey key);

    /**
     * @param segment the segment to append
     * @return a new key with the segments of this key followed by {@code segment}
     */
    FeatureKey append(String segment);

    /**
     * @param count the number of last segments to drop
     * @return a new key without the last {@code count} segments
     */
    FeatureKey skipLast(int count);
}
