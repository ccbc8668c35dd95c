package com.e1c.langtool.collector;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Collects the feature values of one source and hands each to the action it was created with.
 */
public interface FeatureValueCollector
{

    /**
     * Runs the collecting.
     *
     * @param monitor the progress monitor, never {@code null}
     */
    void collect(IProgressMonitor monitor);
}
