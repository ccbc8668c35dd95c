/*
 * Checks that the core's feature settings service and the LocalizableTopEObjects service return
 * what this plug-in contributes. The mcore tests create bare objects from McoreFactory and look at
 * the settings returned for each: Property gets one Name setting with id, unique, camel-case and
 * model flags, and StringValue gets one value setting without them. The second test compares the
 * contributed top classes and packages as sets, so their order does not matter.
 */
package com.e1c.langtool.v8.dt.settings;

import static com.e1c.langtool.v8.dt.TestProjects.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.junit.Test;

import com._1c.g5.v8.dt.mcore.McoreFactory;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;

/**
 * The core's feature settings service gives the mcore settings this plug-in contributes;
 * {@link LocalizableTopEObjects} lists the top object classes contributed in plugin.xml.
 */
public class SettingsContributionsTest
{
    @Test
    public void settingsServiceGivesMcoreSettingsOfContributions() throws Exception
    {
        IFeatureSettingsService settingsService = service(IFeatureSettingsService.class);
        // A bare Property with no container; its model settings are exactly one Name setting.
        EObject property = McoreFactory.eINSTANCE.create(McorePackage.Literals.PROPERTY);
        List<EFeatureSettings> settings = settingsService.getModelSettings(property);
        assertEquals(1, settings.size());
        // The cast holds because this plug-in contributes the Name setting as V8FeatureSettings.
        V8FeatureSettings name = (V8FeatureSettings)settings.get(0);
        assertEquals("Name", name.getName()); //$NON-NLS-1$
        assertEquals(McorePackage.Literals.NAMED_ELEMENT__NAME, name.getEFeature());
        // The Name setting is an id, unique, camel-cased and part of the model.
        assertTrue(name.isId() && name.isUnique() && name.isCamelCase() && name.isModel());

        EObject stringValue = McoreFactory.eINSTANCE.create(McorePackage.Literals.STRING_VALUE);
        // allSettingsByObject is used here, not getModelSettings, and still gives a single setting
        // for StringValue.
        settings = settingsService.allSettingsByObject(stringValue);
        assertEquals(1, settings.size());
        assertEquals(McorePackage.Literals.STRING_VALUE__VALUE, settings.get(0).getEFeature());
        // The string value is neither an id nor camel-cased, and it is not an interface feature.
        assertFalse(settings.get(0).isId() || settings.get(0).isCamelCase() || settings.get(0).isInterface());
    }

    @Test
    public void localizableTopObjectsListContributedClasses() throws Exception
    {
        LocalizableTopEObjects topObjects = service(LocalizableTopEObjects.class);
        // Exactly these three classes are expected; any other contribution would fail the
        // comparison.
        Set<Object> contributed = Set.of(MdClassPackage.Literals.CONFIGURATION, MdClassPackage.Literals.CATALOG,
            MdClassPackage.Literals.SUBSYSTEM);
        // Compared as sets, so the order in which the service lists classes does not matter.
        assertEquals(contributed, Set.copyOf(topObjects.getAllEClass()));
        // plugin.xml contributes them all as BM classes
        assertEquals(contributed, Set.copyOf(topObjects.getBmEClass()));
        // No non-BM class is expected, since every contribution is a BM class.
        assertTrue(topObjects.getNonBmEClass().isEmpty());
        // All three classes come from one package, so exactly one package is listed.
        assertEquals(List.of(MdClassPackage.eINSTANCE), List.copyOf(topObjects.getAllEPackages()));
    }
}
