package com.e1c.langtool.collector;

import com.e1c.langtool.TranslationSource;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Filters what the collecting service collects, driven by the named parameters of
 * {@link ICollectingParameters#getParameters()}. Contributed to the extension point
 * {@code com.e1c.langtool.v8.dt.collectingFilterParticipants}.
 */
public interface CollectingFilterParticipant
{

    /**
     * @param parameters the named collecting parameters
     * @return {@code false} if the collecting cache must not be used with these parameters
     */
    boolean canUseCollectingCache(Map<String, Object> parameters);

    /**
     * @param source the source about to be collected
     * @param parameters the named collecting parameters
     * @param monitor the progress monitor
     * @return {@code false} to skip the source
     */
    boolean canCollect(TranslationSource source, Map<String, Object> parameters, IProgressMonitor monitor);

    /**
     * May change the value (e.g. fill its local strings) before it is handed on.
     *
     * @param source the collected source
     * @param sourceObject the object holding the value
     * @param value the collected value
     * @param parameters the named collecting parameters
     * @param monitor the progress monitor
     * @return {@code false} to drop the value
     */
    boolean needCollectRaw(TranslationSource source, Object sourceObject, FeatureValue value,
        Map<String, Object> parameters, IProgressMonitor monitor);
}
