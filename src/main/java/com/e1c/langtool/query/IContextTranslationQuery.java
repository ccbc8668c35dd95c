package com.e1c.langtool.query;

import com.e1c.langtool.collector.FeatureValue;

/**
 * A request to translate one collected value of a project, with its context, from one language into
 * another.
 */
public interface IContextTranslationQuery
{

    /**
     * @return the name of the workspace project the value belongs to
     */
    String getProjectName();

    /**
     * @return the collected value to translate, with its key and feature settings
     */
    FeatureValue getFeatureValue();

    /**
     * @return the language code of the value
     */
    String getSourceLanguage();

    /**
     * @return the language code to translate into
     */
    String getTargetLanguage();
}
