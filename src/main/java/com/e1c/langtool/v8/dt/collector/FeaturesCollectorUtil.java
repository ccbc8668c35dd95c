/*
 * Gathers translatable strings from model objects and hands each one to the collecting context's
 * add action. collectFeatures picks the feature settings allowed by the collecting parameters and
 * turns each setting with a usable value into a FeatureValue. Without a resource file in the
 * context that value is built from the object's URI; with one it is a persistable value bound to
 * that file. When the parameters allow, it then follows transient external-property references
 * through appendCollectedExternalProperties and the collecting service. The local-string helpers
 * read either a language-keyed map or a plain string from a feature and copy only the requested
 * languages into a value's local strings, while the key helpers build or prefix segmented feature
 * keys.
 */
package com.e1c.langtool.v8.dt.collector;

import com._1c.g5.v8.dt.core.platform.IExternalObjectProject;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.mcore.impl.LocalStringMapEntryImpl;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.ModelValueProviderExtension;
import com.e1c.langtool.v8.dt.settings.DtFeatureSettings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Utility class to collecting features and others information
 */
public class FeaturesCollectorUtil
{
    /**
     * Collect string from {@code object}
     * 
     * @param object Model object
     * @param context Context of current collecting task
     * @param monitor Monitor to show progress
     */
    public static void collectFeatures(EObject object, CollectingContext context, IProgressMonitor monitor)
    {
        // A null object or an already cancelled monitor yields nothing, not even the
        // external-property step.
        if(object == null || monitor.isCanceled())
        {
            return;
        }
        // With neither model nor interface strings requested the list stays empty, so no own
        // features are collected and only the external-property step below can still run.
        List<EFeatureSettings> settings = Lists.newArrayList();
        // Both kinds requested means all settings of the object; otherwise only the settings of
        // the one kind that is switched on.
        if(context.getParameters().isCollectModelStrings() && context.getParameters().isCollectInterfaceStrings())
        {
            settings = context.getSettingsService().allSettingsByObject(object);
        }
        else if(context.getParameters().isCollectModelStrings())
        {
            settings = context.getSettingsService().getModelSettings(object);                
        }
        else if(context.getParameters().isCollectInterfaceStrings())
        {
            settings = context.getSettingsService().getInterfaceSettings(object);                
        }
        
        // One unit per setting plus one reserved for the external-property child monitor at the
        // end.
        SubMonitor subMonitor = SubMonitor.convert(monitor, settings.size() + 1);
        // The resource file decides the value type for the whole loop: without one, values are
        // built from the object's URI; with one, they are persistable values bound to that file.
        IFile file = context.getResourceFile();
        for (EFeatureSettings featureSettings : settings)
        {
            if (monitor.isCanceled())
            {
                return;
            }
            
            if (file == null)
            {
                URI objectUri = EcoreUtil.getURI(object);
                V8FeatureValue.Builder b = createFeatureValueBuilder(context.getFeatureKeyProvider(), context.getDefaultLanguageCode(),
                        object, objectUri, featureSettings, context.getParameters().getLanguages());

                // A value counts when the main string is non-blank or when at least one requested
                // language has a local string; the builder's local strings are already narrowed to
                // the requested languages.
                boolean hasValue = !StringUtils.isBlank(b.getValue()) || !b.getLocalStrings().isEmpty();             
                
                // Values without content are dropped unless the parameters ask to keep empty
                // values.
                if(!context.getParameters().isCollectEmptyValue() && !hasValue)
                {
                    continue;
                }

                // Only model settings can be computed, and only when a computed name service is
                // present; otherwise the builder keeps its own computed flag.
                if(featureSettings.isModel() && context.getComputedNameService() != null)
                {
                    b.setComputedValue(context.getComputedNameService().isComputedString(object, featureSettings));
                }
                // The computed, unknown and tag flags are checked against the requested collect
                // model type, and a mismatch drops the value.
                if(!TranslationUtils.isValidValueForCollectModelType(b.isComputedValue(), b.isUnknown(), b.isTag(), context.getParameters().getCollectModelType()))
                {
                    continue;
                }
                // When the settings offer alternative camel-case settings and the value is in
                // camel case, the value is collected under those alternative settings; the key was
                // already fixed from the original settings when the builder was made.
                if(featureSettings instanceof DtFeatureSettings &&
                    ((DtFeatureSettings)featureSettings).getCamelCaseByContent() instanceof EFeatureSettings &&
                    StringUtils.isCamelCase(b.getValue()))
                {
                    b.setFeatureSettings((EFeatureSettings)((DtFeatureSettings)featureSettings).getCamelCaseByContent());
                }
                FeatureValue featureValue = b.build();
                // The object and the finished value go to the context's add action, which is where
                // every collected string ends up.
                context.getAddAction().accept(object, featureValue);
            }
            else
            {                    
                // Holds every language string of the feature, not yet narrowed to the requested
                // languages.
                Map<String, String> nls = getLocalStrings(object, featureSettings, context.getDefaultLanguageCode());

                String value = "";
                // A model setting with its own value provider supplies the main value directly;
                // otherwise the main value is the default-language entry, which may be absent.
                if(featureSettings.isModel() && featureSettings instanceof ModelValueProviderExtension)
                {
                    value = ((ModelValueProviderExtension)featureSettings).getValue(object);
                }
                else
                {
                    value = nls.get(context.getDefaultLanguageCode());
                }
                // Removing the default language before the check means hasValue is true only for a
                // non-blank main value or some other language string; a map holding only a blank
                // default-language text counts as empty.
                nls.remove(context.getDefaultLanguageCode());

                boolean hasValue = !StringUtils.isBlank(value) || !nls.isEmpty(); 

                if(!context.getParameters().isCollectEmptyValue() && !hasValue)
                {
                    continue;
                }

                // Stays false for interface settings and whenever no computed name service exists.
                boolean isComputedValue = false;
                if(featureSettings.isModel() && context.getComputedNameService() != null)
                {
                    isComputedValue = context.getComputedNameService()
                            .isComputedString(object, featureSettings);
                }
                    
                // Persistable values carry no unknown or tag state, so both are passed as false to
                // the type check.
                if(!TranslationUtils.isValidValueForCollectModelType(isComputedValue, false, false, context.getParameters().getCollectModelType()))
                {
                    continue;
                }                    
                
				    // The alternative camel-case settings are chosen by the same test as in the
				    // branch above.
				    EFeatureSettings currentSettings = featureSettings;
				    if(featureSettings instanceof DtFeatureSettings &&
				    		((DtFeatureSettings)featureSettings).getCamelCaseByContent() instanceof EFeatureSettings &&
				    		StringUtils.isCamelCase(value)) {
				    	currentSettings = (EFeatureSettings)((DtFeatureSettings)featureSettings).getCamelCaseByContent();
					}
                // The key is derived from the original settings even when currentSettings was
                // swapped, so the camel-case choice changes the stored settings but not the key.
                FeatureKey featureKey = context.getFeatureKeyProvider().getFeatureKey(object, featureSettings);
                FeatureValue featureValue = new PersistableFeatureValue(file, featureKey, currentSettings, value, isComputedValue);
                // The main value is put back under the default language so fillLocalStrings copies
                // it when that language is among the requested ones.
                nls.put(context.getDefaultLanguageCode(), value);
                fillLocalStrings(featureValue.getLocalStrings(), nls, context.getParameters().getLanguages());
                context.getAddAction().accept(object, featureValue);
            }

            subMonitor.worked(1);
        }
        
        // External-property objects are visited only when both child objects and sub-resources are
        // requested; the reserved unit is handed to that step.
        if(context.getParameters().isCollectChildObjects() 
                && context.getParameters().isCollectSubResources())
        {
            appendCollectedExternalProperties(object, context, subMonitor.newChild(1));                
        }
        
        subMonitor.done();
    }
    
    /**
     * Get default language code for {@code context}
     * 
     * @param context EObject
     * @param projectManager To get {@link IV8Project}
     * @return Default language code
     */
    public static String getDefaultLanguageCode(EObject context, IV8ProjectManager projectManager)
    { 
        // An empty code is returned when the object belongs to no project or no language can be
        // found for it.
        String defaultLanguageCode = "";
        IV8Project project = projectManager.getProject(context);
        if(project == null)
        {
            return defaultLanguageCode;
        }
        
        
        Language language = project.getDefaultLanguage();
        // An external object project without the default language falls back to its first own language
        if(project instanceof IExternalObjectProject && !((IExternalObjectProject) project).getLanguages().isEmpty()
                && !((IExternalObjectProject) project).getLanguages().contains(language))
        {
            // The first element of the project's own language collection is used, so which
            // language wins depends on that collection's iteration order.
            language = ((IExternalObjectProject) project).getLanguages().iterator().next();
        }
        
        // A project with no default language and no fallback language leaves the empty code.
        if (language != null) {
            defaultLanguageCode = language.getLanguageCode();
        }
        return defaultLanguageCode;
    } 

    /**
     * Append strings from {@code source} with prefix to {@code destanation}
     * 
     * @param destanation Collection of feature value
     * @param source Feature collection
     * @param preffix Prefix of object's for append
     */
    public static void appendWithPreffix(Collection<FeatureValue> destanation, Collection<FeatureValue> source,
            FeatureKey preffix)
    {
        // Each source value is rebuilt through a builder rather than changed, so the source
        // collection keeps its original keys.
        for (Iterator<FeatureValue> iterator = source.iterator(); iterator.hasNext();)
        {
            FeatureValue featureValue = iterator.next();

            // A fresh key is made from the prefix segments and the value's own feature key is
            // appended after it.
            FeatureKey featureKey = SegmentFeatureKey.create(preffix.getSegments());
            featureKey = featureKey.append(featureValue.getContextKey().getFeatureKey());
            
            V8FeatureValue.Builder b = V8FeatureValue.Builder.fromFeatureValue(featureValue);
            
            b.setFeatureKey(featureKey);
            
            // Every source value is added, duplicates included; the destination is only added to,
            // never cleared.
            destanation.add(b.build());
        }
    }
    /**
     * Create feature value builder to string
     * 
     * @param translationKeyProvider The provider to create task key
     * @param defaultLanguageCode Default language
     * @param object Model object
     * @param objectUri {@code object} URI
     * @param featureSettings {@code object} settings
     * @param languages List of required language
     * @return New {@code V8FeatureValue.Builder}
     */
    @Deprecated
    public static V8FeatureValue.Builder createFeatureValueBuilder(ITranslationFeatureKeyProvider translationKeyProvider,
            String defaultLanguageCode, EObject object, URI objectUri, EFeatureSettings featureSettings,
            Collection<TranslateLanguage> languages)
    {
        // The key comes from the provider for this object and these settings; the main value
        // starts as an empty string so a feature without a usable value still builds.
        FeatureKey featureKey = translationKeyProvider.getFeatureKey(object, featureSettings);
        V8FeatureValue.Builder b = V8FeatureValue.Builder.fromUri(objectUri).setFeatureSettings(featureSettings)
                .setFeatureKey(featureKey).setValue("");
        
        Map<String, String> nls = Maps.newHashMap();
        Object value;
        // As in collectFeatures, a model setting with a value provider takes the place of reading
        // the EMF feature directly.
        if(featureSettings.isModel() && featureSettings instanceof ModelValueProviderExtension) {
            value = ((ModelValueProviderExtension)featureSettings).getValue(object);
        } else {
            value = object.eGet(featureSettings.getEFeature());
        } 
        
        // Interface features hold a map from language code to string; entries with a null or empty
        // language key are skipped.
        if (featureSettings.isInterface() && value instanceof EMap<?, ?>)
        { 
           for (Object entry : (EMap<?, ?>)value)
            {
                if (entry instanceof LocalStringMapEntryImpl)
                {
                    LocalStringMapEntryImpl localStringEntry = (LocalStringMapEntryImpl)entry;
                    String langKey = localStringEntry.getKey();
                    String nlsString = localStringEntry.getValue();
                    if (StringUtils.isNullOrEmpty(langKey))
                    {
                        continue;
                    } 
                    nls.put(langKey, nlsString);

                    // The default language is matched case-insensitively for the main value, while
                    // nls keeps the entry under its original key, so fillLocalStrings later
                    // matches it exactly.
                    if (langKey.equalsIgnoreCase(defaultLanguageCode))
                    {
                        b.setValue(nlsString);
                    }
                }
                else
                {
                    // Stop at the first entry that is not a local string
                    break;                   
                }
            }
        }
        else if(value instanceof String) 
        {
            // A plain string is the default-language text; a blank one still becomes the main
            // value but is not added as a local string, so "  " gives value "  " and no local
            // strings.
            String val = (String)value;
            b.setValue(val);
            if(!StringUtils.isBlank(val))
            {
                nls.put(defaultLanguageCode, val);
            }
        }
        
        
        // Only requested languages reach the builder's local strings; a value of any other type
        // leaves the builder with an empty main value and no local strings.
        fillLocalStrings(b, nls, languages);
        return b;
    }
    
    /**
     * Get resource string from {@code object}
     * 
     * @param object Model object
     * @param featureSettings Settings of the {@code object} feature
     * @param defaultLanguageCode Default language code
     * @return Map with language keys and strings
     */
    public static Map<String, String> getLocalStrings(EObject object, EFeatureSettings featureSettings, String defaultLanguageCode)
    {
        // Unlike createFeatureValueBuilder, this always reads the EMF feature, ignores any value
        // provider and produces no main value.
        Map<String, String> nls = Maps.newHashMap();
        Object value = object.eGet(featureSettings.getEFeature());
        // Entries with an empty language key are left out, and the map keeps the original keys
        // without case folding.
        if (featureSettings.isInterface() && value instanceof EMap<?, ?>)
        { 
           for (Object entry : (EMap<?, ?>)value)
            {
                if (entry instanceof LocalStringMapEntryImpl)
                {
                    LocalStringMapEntryImpl localStringEntry = (LocalStringMapEntryImpl)entry;
                    String langKey = localStringEntry.getKey();
                    String nlsString = localStringEntry.getValue();
                    if (StringUtils.isNullOrEmpty(langKey))
                    {
                        continue;
                    } 
                    nls.put(langKey, nlsString); 
                }
                else
                {
                    // Stop at the first entry that is not a local string
                    break;                   
                }
            }
            return nls;
        } 
        else if (value instanceof String)
        {
            String val = (String)value;            
            // A blank plain string gives an empty map, as does a missing value or a value of any
            // other type.
            if(!StringUtils.isBlank(val))
            {
                nls.put(defaultLanguageCode, val);
            }
        }
        return nls;        
    }
    
    /**
     * Returns the default-language source text of a feature: first the value provider of a model
     * setting, then a plain string stored in a model feature, and last the default-language entry
     * of getLocalStrings, which can be null.
     */
    public static String getSourceValue(EObject source, EFeatureSettings featureSettings, String defaultLanguageCode)
    {
        if(featureSettings.isModel() && featureSettings instanceof ModelValueProviderExtension) 
        {
            return ((ModelValueProviderExtension)featureSettings).getValue(source);
        }
        else if(featureSettings.isModel())
        {
            Object value = source.eGet(featureSettings.getEFeature());
            if(value instanceof String) {
                return (String)value;
            }
        }

        // The lookup here is exact, so a language map whose key differs from the default code only
        // in case yields null.
        return getLocalStrings(source, featureSettings, defaultLanguageCode).get(defaultLanguageCode);
    } 
    
    /**
     * Fill field {@code localStrings} for {@code builder}
     * 
     * @param builder {@code builder} of the {@code localStrings} filed
     * @param localStrings Map of language code and string
     * @param languages Languages to filled
     */
    public static void fillLocalStrings(V8FeatureValue.Builder builder, Map<String, String> localStrings, Collection<TranslateLanguage> languages)
    {
        fillLocalStrings(builder.getLocalStrings(), localStrings, languages);
    }

    /**
     * Fill field {@code localStrings} for {@code fv}
     * 
     * @param fv Feature of the {@code localStrings} filed
     * @param localStrings Map of language code and string
     * @param languages Languages to filled
     */
    public static void fillLocalStrings(FeatureValue fv, Map<String, String> localStrings, Collection<TranslateLanguage> languages)
    {
        fillLocalStrings(fv.getLocalStrings(), localStrings, languages);
    }
    
    /**
     * Fill {@code target} for {@code localStrings}
     * 
     * @param target Target map
     * @param localStrings Map of language code and string
     * @param languages Languages to filled
     */
    public static void fillLocalStrings(Map<String, String> target, Map<String, String> localStrings, Collection<TranslateLanguage> languages)
    {
        // Nothing is copied when no languages are requested or there are no strings, and the
        // target is left as it was.
        if(languages.isEmpty())
        {
            return;
        }
 
        if(localStrings.isEmpty())
        {
            return;
        } 
        
        // Only requested languages with a non-empty code and a non-null string are copied,
        // overwriting any entry the target already has; languages en and de with strings for ru
        // and en copy just en.
        for (Iterator<TranslateLanguage> iterator = languages.iterator(); iterator.hasNext();)
        {
            TranslateLanguage language = iterator.next();

            if(StringUtils.isNotEmpty(language.getLanguageCode()))
            {
                String localString = localStrings.get(language.getLanguageCode());
                if (localString != null)
                {
                    target.put(language.getLanguageCode(), localString);
                }
            }
        } 
    }
    
    /**
     * Append collected data to {@code object}
     * 
     * @param object EObject for the collected
     * @param context Context of current collecting task
     * @param monitor Monitor to show progress
     */
    public static void appendCollectedExternalProperties(EObject object, CollectingContext context, IProgressMonitor monitor)
    {
        // A null object is ignored.
        if(object == null)
        {
            return;
        }
        
        // Only transient features carrying the external-property annotation are followed.
        List<EStructuralFeature> features = getExternalPropertyFratures(object.eClass());
        
        if (features.isEmpty())
        {
            // Without such features the monitor is finished at once so the caller's reserved unit
            // is consumed.
            monitor.done();
            return;
        }

        // One unit per external-property feature, each handed to the collecting service.
        SubMonitor subMonitor = SubMonitor.convert(monitor, features.size());

        for (EStructuralFeature eFeature : features)
        {
            if(subMonitor.isCanceled())
            {
                return;
            }
            
            // Each annotated feature is expected to hold a single EObject, and the cast fails for
            // any other value; resolution is requested on the read and tried again against the
            // owner if a proxy remains.
            EObject externalObject = (EObject)object.eGet(eFeature, true);

            if(externalObject != null && externalObject.eIsProxy())
            {
                externalObject = EcoreUtil.resolve(externalObject, object);
            }

            if (externalObject == null || externalObject.eIsProxy()) 
            { 
                // Missing or unresolved reference is skipped
                continue; 
            }
            
            // The referenced object is collected as its own translation source with the same
            // parameters, and every result goes to the same add action, so its strings join those
            // of the owner.
            TranslationSource source = TranslationUtils.getTranslationSource(externalObject);
			context.getCollectingService().forEachCollected(source, context.getParameters(), subMonitor.newChild(1), (sourceObject, feature) -> { 
                context.getAddAction().accept(sourceObject, feature);
            });
        }
        
        subMonitor.done();
    }
    
    /**
     * @param featureString Separated by '.' feature key
     * @return Created feature key expression
     */
    public static FeatureKey toFeatureKey(String featureString)
    {
        // Null or empty input yields null rather than an empty key.
        FeatureKey expression = null;
        if(!StringUtils.isNullOrEmpty(featureString))
        {
            // For example "Catalog.Products.Name" yields the segments Catalog, Products and Name.
            List<String> segs = split(featureString);
            expression = SegmentFeatureKey.create(segs);
        }

        return expression;
    }
    
    /**
     * Splits on dots, keeping empty segments that sit before or between others but dropping those
     * at the end: "a..b." gives a, "", b and ".a" gives "", a.
     */
    private static List<String> split(String value)
    {
        List<String> result = new ArrayList<String>();

        char sep = '.';
        int lastIndex = 0;
        int index = value.indexOf(sep, lastIndex);
        // Empty pieces are counted rather than added and are emitted only when a non-empty piece
        // follows, which is what removes trailing empties.
        int pendingEmptyStrings = 0;
        while(index != -1)
        {
            String addMe = value.substring(lastIndex, index);
            if (addMe.length() == 0)
            {
                pendingEmptyStrings++;
            }
            else
            {
                for(; pendingEmptyStrings > 0; pendingEmptyStrings--)
                {
                    result.add("");
                }

                result.add(addMe);
            }

            lastIndex = index + 1;
            index = value.indexOf(sep, lastIndex);
        }

        // Input ending in a dot leaves nothing after the last separator, so the counted empties
        // are discarded; "a.." gives just a.
        if(lastIndex == value.length())
        {
            // Trailing empty segments are dropped
            return result;                    
        }
        else
        {
            for(; pendingEmptyStrings > 0; pendingEmptyStrings--)
            {
                result.add("");
            }

            // The text after the last dot is the final segment; input without any dot comes back
            // as one segment equal to the whole string.
            result.add(value.substring(lastIndex));
            return result;            
        }
    } 
    
    /**
     * Scans every structural feature of the class, inherited ones included.
     */
    private static List<EStructuralFeature> getExternalPropertyFratures(EClass clazz)
    {
        List<EStructuralFeature> features = Lists.newArrayList();

        EList<EStructuralFeature> allFeatures = clazz.getEAllStructuralFeatures();
        for (EStructuralFeature feature : allFeatures)
        { 
            if (!feature.isTransient())
            {
                // Only transient
                continue;
            } 

            // The annotation is looked up by its source string; only its presence matters, its
            // details are not read.
            EAnnotation anatation = feature.getEAnnotation("http://www.1c.ru/v8/dt/common/ExternalProperty");
            if (anatation != null)
            {
                features.add(feature);
            }
        }

        return features;
    }
}
