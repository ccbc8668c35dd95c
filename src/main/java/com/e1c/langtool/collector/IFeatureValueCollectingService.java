package com.e1c.langtool.collector;

import com.e1c.langtool.TranslationSource;

import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;

/**
 * Collects the translatable values of translation sources and workspace files.
 */
public interface IFeatureValueCollectingService
{

    /**
     * Collects a translation source and hands each value, with the object holding it, to the action.
     *
     * @param source the source, may be {@code null} (nothing is collected)
     * @param parameters the collecting parameters
     * @param monitor the progress monitor
     * @param action receives the source object and each collected value
     */
    void forEachCollected(TranslationSource source, ICollectingParameters parameters, IProgressMonitor monitor,
        BiConsumer<Object, FeatureValue> action);

    /**
     * @param object the model object
     * @return {@code true} if the service can collect the object
     */
    boolean hasCollector(EObject object);

    /**
     * @param source the source
     * @param parameters the collecting parameters
     * @param action receives the source object and each collected value when a collector runs
     * @return the collectors of the source, empty when there is nothing to collect
     */
    Collection<? extends FeatureValueCollector> createCollectors(TranslationSource source,
        ICollectingParameters parameters, BiConsumer<Object, FeatureValue> action);

    /**
     * Collects a workspace file through the contributed collector factories.
     *
     * @param file the file
     * @param parameters the collecting parameters
     * @param action receives each collected value
     * @param monitor the progress monitor
     */
    void collectFile(IFile file, ICollectingParameters parameters, Consumer<FeatureValue> action,
        IProgressMonitor monitor);

    /**
     * Collects a workspace file through the contributed collector factories.
     *
     * @param file the file
     * @param parameters the collecting parameters
     * @param action receives the source object and each collected value
     * @param monitor the progress monitor
     */
    void collectFileRaw(IFile file, ICollectingParameters parameters, BiConsumer<Object, FeatureValue> action,
        IProgressMonitor monitor);
}
