package com.e1c.langtool.emf.collector;

import com.e1c.langtool.collector.FeatureValue;

import org.eclipse.emf.common.util.URI;

/**
 * A feature value of an EMF model object.
 */
public interface EFeatureValue
    extends FeatureValue
{

    /**
     * @return the URI of the resource holding the object, may be {@code null}
     */
    URI getResourceUri();
}
