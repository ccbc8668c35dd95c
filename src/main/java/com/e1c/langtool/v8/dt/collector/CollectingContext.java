package com.e1c.langtool.v8.dt.collector;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.emf.collector.IComputedNameService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;

import java.util.function.BiConsumer;

import org.eclipse.core.resources.IFile;

/**
 * Implements context for collecting task
 */
public final class CollectingContext
{ 
    private final ICollectingParameters parameters; 
    private final IFeatureValueCollectingService collectingService; 
    private final IFeatureSettingsService settingsService; 
    private final ITranslationFeatureKeyProvider featureKeyProvider; 
    /**
     * May be null, in which case no value is marked computed and the collect-model-type check sees
     * every value as non-computed.
     */
    private final IComputedNameService computedNameService;
    /**
     * Used both as the key of the main value in the local string map and as the key stripped from
     * the translations map.
     */
    private final String defaultLanguageCode;
    /**
     * Receives every collected value, including those forwarded from external sources; the first
     * argument is the owning model object.
     */
    private final BiConsumer<Object, FeatureValue> addAction;
    /**
     * May be null; its presence alone picks the collecting path, so it must stay final for the
     * life of one collecting task.
     */
    private final IFile resourceFile;
    
    /**
     * Constructor
     * @param parameters Collecting parameters
     * @param collectingService Translation collecting service
     * @param settingsService Model settings service
     * @param featureKeyProvider Feature key provider
     * @param computedNameService Computed name service 
     * @param defaultLanguageCode Default language code
     * @param addAction Action will be call when add new feature
     */
    public CollectingContext(ICollectingParameters parameters,
            IFeatureValueCollectingService collectingService,
            IFeatureSettingsService settingsService, ITranslationFeatureKeyProvider featureKeyProvider, IComputedNameService computedNameService,
            String defaultLanguageCode, BiConsumer<Object, FeatureValue> addAction)
    {
        // Delegates with a null resource file, so collectFeatures takes the URI-based path and
        // builds a V8FeatureValue for each feature.
        this(parameters, collectingService, settingsService, featureKeyProvider, computedNameService, defaultLanguageCode, addAction, null);
    }
    
    /**
     * Constructor
     * @param parameters Collecting parameters
     * @param collectingService Translation collecting service
     * @param settingsService Model settings service
     * @param featureKeyProvider Feature key provider
     * @param computedNameService Computed name service 
     * @param defaultLanguageCode Default language code
     * @param addAction Action will be call when add new feature
     * @param resourceFile Associated resource file
     */
    public CollectingContext(ICollectingParameters parameters,
            IFeatureValueCollectingService collectingService,
            IFeatureSettingsService settingsService, ITranslationFeatureKeyProvider featureKeyProvider, IComputedNameService computedNameService,
            String defaultLanguageCode, BiConsumer<Object, FeatureValue> addAction,
            IFile resourceFile)
    {
        this.parameters = parameters;
        this.collectingService = collectingService;
        this.settingsService = settingsService;
        this.featureKeyProvider = featureKeyProvider;
        this.computedNameService = computedNameService;
        this.defaultLanguageCode = defaultLanguageCode;
        this.addAction = addAction;
        // A non-null file switches collectFeatures to the file-bound path, which builds
        // PersistableFeatureValue items keyed to this file.
        this.resourceFile = resourceFile;
    }  
    
    /**
     * @return Collecting parameters
     */
    public ICollectingParameters getParameters()
    {
        return parameters;
    }
    
    /**
     * @return Translation collecting service
     */
    public IFeatureValueCollectingService getCollectingService()
    {
        return collectingService;
    }   
    
    /**
     * @return Model settings service
     */
    public IFeatureSettingsService getSettingsService()
    {
        return settingsService;           
    }
    
    /**
     * @return Feature key provider 
     */
    public ITranslationFeatureKeyProvider getFeatureKeyProvider()
    {
        return featureKeyProvider;
    }    
    
    /**
     * @return Computed name service
     */
    public IComputedNameService getComputedNameService()
    {
        return computedNameService;
    }
    
    /**
     * @return Default language code
     */
    public String getDefaultLanguageCode()
    {
        return defaultLanguageCode;
    }
    
    /**
     * @return Action will be call when add new feature
     */
    public BiConsumer<Object, FeatureValue> getAddAction()
    {
        // Callers invoke this once per accepted value, so any side effect in the action runs per
        // feature.
        return addAction;
    }

    /**
     * @return Associated resource file or {@code null}
     */
    public IFile getResourceFile()
    {
        return resourceFile;
    }
}
