package com.e1c.langtool.v8.dt.settings;

import com.e1c.langtool.settings.FeatureSettings;

/**
 * 1C:Enterprise feature specific settings to support selection of element's children.
 */
public interface DtFeatureSettings
    extends FeatureSettings
{

    /**
     * True if the feature's format MUST be preserved.
     * 
     * @return true if the feature's format MUST be preserved, false otherwise
     */
    boolean isFormat();

    /**
     * Returns descriptor that describes camel case attributes of the feature.
     * Some attributes in IDT may be flagged as camel case and list of these attributes
     * should be looked up in match 'camelCase' attribute value with attribute's value 
     * of the feature's siblings. Also these attributes for features with single line value (@see {@link #isMultiLine()})  
     * could be flagged as camel case by content, meaning that if attribute's content starts with uppercase letter
     * we can safely treat it as candidate for camel case string.
     * 
     * @return descriptor that describes camel case attributes of the feature or null 
     *  if there are no camel case attributes for the feature  
     */
    FeatureSettings getCamelCaseByContent();
}
