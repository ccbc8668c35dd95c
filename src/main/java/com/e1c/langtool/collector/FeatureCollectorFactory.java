package com.e1c.langtool.collector;

import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Creates the collectors for an object the collecting service is asked about (e.g. a workspace
 * file). Contributed to the extension point {@code com.e1c.langtool.v8.dt.featureCollectorFactories}.
 */
public interface FeatureCollectorFactory
{

    /**
     * @param object the object to collect, e.g. an {@code IFile}
     * @return {@code true} if this factory creates collectors for the object
     */
    boolean isSupport(Object object);

    /**
     * @param object the supported object
     * @param parameters the collecting parameters
     * @param addAction receives the source object and each collected value
     * @return the collectors, never {@code null}
     */
    Set<FeatureValueCollector> createCollectors(Object object, ICollectingParameters parameters,
        BiConsumer<Object, FeatureValue> addAction);
}
