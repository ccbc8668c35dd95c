package com.e1c.langtool.emf.settings;

import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.settings.FeatureSettingsContributor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The {@link IFeatureSettingsService} service (a Declarative Services component). For a model
 * object it answers, in this order and one setting per feature name (the first one wins):
 * <ol>
 * <li>the settings of the providers contributed to
 * {@code com.e1c.langtool.v8.dt.featureSettingsProviders} (element {@code provider}, attribute
 * {@code class}, an {@link AbstractFeatureSettingsProvider});</li>
 * <li>the {@link EFeatureSettings} contributed to
 * {@code com.e1c.langtool.v8.dt.featureSettingsContributors} (element {@code contributor},
 * attribute {@code class}, a {@link FeatureSettingsContributor}) whose feature belongs to the
 * object's class, model or interface as they say; contributed settings that are not
 * {@link EFeatureSettings} name no model feature and do not apply to model objects;</li>
 * <li>for interface strings, every feature of the object's class that holds local strings (a map
 * of language code to text, an {@code EMap<String, String>}), as an interface setting.</li>
 * </ol>
 * The contributions are read once, on first use.
 */
public class FeatureSettingsService
    implements IFeatureSettingsService
{
    private static final String PROVIDERS_POINT = "com.e1c.langtool.v8.dt.featureSettingsProviders"; //$NON-NLS-1$
    private static final String CONTRIBUTORS_POINT = "com.e1c.langtool.v8.dt.featureSettingsContributors"; //$NON-NLS-1$
    private static final String ELEMENT_PROVIDER = "provider"; //$NON-NLS-1$
    private static final String ELEMENT_CONTRIBUTOR = "contributor"; //$NON-NLS-1$
    private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
    private static final String KEY = "key"; //$NON-NLS-1$
    private static final String VALUE = "value"; //$NON-NLS-1$

    /**
     * Volatile so that the unlocked read in getContributions sees only a fully built
     * Contributions.
     */
    private volatile Contributions contributions;

    /**
     * One settings instance per local-strings feature, so repeated calls answer the same object
     * for the same feature.
     */
    private final ConcurrentMap<EStructuralFeature, EFeatureSettings> localStringSettings =
        new ConcurrentHashMap<>();

    @Override
    public List<EFeatureSettings> allSettingsByObject(EObject object)
    {
        // Keyed by name: a model setting hides an interface setting of the same name.
        Map<String, EFeatureSettings> result = new LinkedHashMap<>();
        addAll(result, getModelSettings(object));
        addAll(result, getInterfaceSettings(object));
        return new ArrayList<>(result.values());
    }

    @Override
    public List<EFeatureSettings> getModelSettings(EObject object)
    {
        // A null object answers an empty, mutable list.
        if (object == null)
        {
            return new ArrayList<>();
        }
        return new ArrayList<>(getSettings(object, true).values());
    }

    @Override
    public List<EFeatureSettings> getInterfaceSettings(EObject object)
    {
        if (object == null)
        {
            return new ArrayList<>();
        }
        Map<String, EFeatureSettings> result = getSettings(object, false);
        for (EStructuralFeature feature : object.eClass().getEAllStructuralFeatures())
        {
            // Local strings only fill names that providers and contributions left unanswered.
            if (!result.containsKey(feature.getName()) && isLocalStrings(feature))
            {
                result.put(feature.getName(),
                    localStringSettings.computeIfAbsent(feature, f -> new EFeatureSettingsImpl(f, false, true)));
            }
        }
        return new ArrayList<>(result.values());
    }

    private static void addAll(Map<String, EFeatureSettings> result, Collection<EFeatureSettings> settings)
    {
        for (EFeatureSettings setting : settings)
        {
            if (setting != null)
            {
                // Null entries from providers are skipped. The first setting of a name wins, so
                // provider order from the extension registry decides between providers.
                result.putIfAbsent(setting.getName(), setting);
            }
        }
    }

    /** The providers' settings of the object's model or interface strings, then the contributed ones. */
    private Map<String, EFeatureSettings> getSettings(EObject object, boolean model)
    {
        Contributions all = getContributions();
        Map<String, EFeatureSettings> result = new LinkedHashMap<>();
        for (AbstractFeatureSettingsProvider provider : all.providers)
        {
            addAll(result, model ? provider.getModelSettings(object) : provider.getInterfaceSettings(object));
        }
        List<EStructuralFeature> features = object.eClass().getEAllStructuralFeatures();
        for (EFeatureSettings setting : all.settings)
        {
            // A contributed setting applies only when its feature is one of the object's class
            // features, inherited ones included.
            if (setting.isModel() == model && features.contains(setting.getEFeature()))
            {
                result.putIfAbsent(setting.getName(), setting);
            }
        }
        return result;
    }

    /**
     * A feature holds local strings when it is a many-valued containment of map entries whose key
     * and value are strings.
     */
    private static boolean isLocalStrings(EStructuralFeature feature)
    {
        // An EMap feature is a many-valued containment of entries whose instance class is
        // Map.Entry, with features named "key" and "value".
        if (!(feature instanceof EReference) || !feature.isMany() || !((EReference)feature).isContainment())
        {
            return false;
        }
        EClass entryClass = ((EReference)feature).getEReferenceType();
        if (entryClass == null || !Entry.class.getName().equals(entryClass.getInstanceClassName()))
        {
            return false;
        }
        return isString(entryClass.getEStructuralFeature(KEY)) && isString(entryClass.getEStructuralFeature(VALUE));
    }

    private static boolean isString(EStructuralFeature feature)
    {
        if (feature == null)
        {
            return false;
        }
        EClassifier type = feature.getEType();
        return type != null && String.class.getName().equals(type.getInstanceClassName());
    }

    private Contributions getContributions()
    {
        Contributions result = contributions;
        if (result == null)
        {
            // Double-checked locking reads the extension registry once, even when several threads
            // make the first call at the same time. If reading throws, nothing is cached and the
            // next call tries again.
            synchronized (this)
            {
                result = contributions;
                if (result == null)
                {
                    result = readContributions();
                    contributions = result;
                }
            }
        }
        return result;
    }

    private Contributions readContributions()
    {
        List<AbstractFeatureSettingsProvider> providers = new ArrayList<>();
        for (Object provider : createAll(PROVIDERS_POINT, ELEMENT_PROVIDER))
        {
            if (provider instanceof AbstractFeatureSettingsProvider)
            {
                providers.add((AbstractFeatureSettingsProvider)provider);
            }
            else
            {
                // A contribution of the wrong type is logged and skipped, so the other
                // contributions still load.
                Platform.getLog(getClass()).error("Not a feature settings provider: " + provider.getClass()); //$NON-NLS-1$
            }
        }
        List<EFeatureSettings> settings = new ArrayList<>();
        for (Object contributor : createAll(CONTRIBUTORS_POINT, ELEMENT_CONTRIBUTOR))
        {
            if (contributor instanceof FeatureSettingsContributor)
            {
                for (FeatureSettings setting : ((FeatureSettingsContributor)contributor).getFeatureSettings())
                {
                    // Contributed settings that are not EFeatureSettings are dropped without a log
                    // entry.
                    if (setting instanceof EFeatureSettings)
                    {
                        settings.add((EFeatureSettings)setting);
                    }
                }
            }
            else
            {
                Platform.getLog(getClass()).error("Not a feature settings contributor: " + contributor.getClass()); //$NON-NLS-1$
            }
        }
        // Immutable copies let the cached lists be shared between threads without locking.
        return new Contributions(List.copyOf(providers), List.copyOf(settings));
    }

    private List<Object> createAll(String extensionPoint, String elementName)
    {
        List<Object> result = new ArrayList<>();
        for (IConfigurationElement element : Platform.getExtensionRegistry()
            .getConfigurationElementsFor(extensionPoint))
        {
            if (elementName.equals(element.getName()))
            {
                try
                {
                    // A class that fails to load or instantiate is logged and skipped.
                    result.add(element.createExecutableExtension(ATTRIBUTE_CLASS));
                }
                catch (CoreException e)
                {
                    Platform.getLog(getClass()).log(e.getStatus());
                }
            }
        }
        return result;
    }

    private static final class Contributions
    {
        private final List<AbstractFeatureSettingsProvider> providers;
        private final List<EFeatureSettings> settings;

        Contributions(List<AbstractFeatureSettingsProvider> providers, List<EFeatureSettings> settings)
        {
            this.providers = providers;
            this.settings = settings;
        }
    }
}
