package com.e1c.langtool.collector;

import com.e1c.langtool.platform.TranslateLanguage;

import java.util.Collection;
import java.util.Map;

/**
 * What a collecting run gathers.
 */
public interface ICollectingParameters
{

    /**
     * Which model values are collected besides the plain ones.
     */
    enum CollectModelType
    {
        /** Plain values only: computed, unknown and tag values are skipped. */
        NOT_COMPUTED,
        /** Plain and computed values. */
        WITH_COMPUTED
    }

    /**
     * @return {@code true} to collect model (source) strings
     */
    boolean isCollectModelStrings();

    /**
     * @return {@code true} to collect interface (user visible) strings
     */
    boolean isCollectInterfaceStrings();

    /**
     * @return {@code true} to collect values without any text too
     */
    boolean isCollectEmptyValue();

    /**
     * @return {@code true} to collect the contained objects of a source too
     */
    boolean isCollectChildObjects();

    /**
     * @return {@code true} to follow the sub-resources (external properties) of a source
     */
    boolean isCollectSubResources();

    /**
     * @return {@code true} to go on with the next source when one fails
     */
    boolean isContinueAfterFirstError();

    /**
     * @return {@code true} if the collecting service may keep and reuse the results
     */
    boolean isCacheEnabled();

    /**
     * @return the languages whose local strings are collected, may be empty
     */
    Collection<TranslateLanguage> getLanguages();

    /**
     * @return which model values are collected
     */
    CollectModelType getCollectModelType();

    /**
     * @return the mutable map of named parameters read by the filter participants
     */
    Map<String, Object> getParameters();
}
