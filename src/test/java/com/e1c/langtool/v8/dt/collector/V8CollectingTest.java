/*
 * Collects the values of catalogs in sample projects by two routes and expects the same result
 * from both. One route calls FeaturesCollectorUtil.collectFeatures with a hand-built
 * CollectingContext; the other goes through the core collecting service for a whole file. put()
 * flattens each value into a sorted map from feature key to "value {localStrings} resourceId",
 * which makes results from the two routes directly comparable. P and R are imported once for the
 * class, so files the tests write stay in place for the tests that run after them.
 */
package com.e1c.langtool.v8.dt.collector;

import static com.e1c.langtool.v8.dt.TestProjects.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.emf.collector.IComputedNameService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.v8.dt.TestProjects;

/**
 * The values of a catalog collected by {@link FeaturesCollectorUtil}, by the core's
 * collecting service through {@link V8FileFeatureCollectorFactory}, and with
 * {@link MdNameCamelCaseFilter} on.
 */
public class V8CollectingTest
{
    /**
     * Used both as the file to collect and as the resource id expected at the end of every
     * flattened value.
     */
    private static final String PRODUCTS = "src/Catalogs/Products/Products.mdo"; //$NON-NLS-1$
    /**
     * The expected Name entry: value Products, an empty local-string map (TreeMap prints {}), and
     * the file path.
     */
    private static final String NAME = "Products {} " + PRODUCTS; //$NON-NLS-1$
    private static IProject p;
    /**
     * R is not a translating project, unlike P; it serves as the project from which nothing should
     * be collected.
     */
    private static IProject r;

    @BeforeClass
    public static void importProjects() throws Exception
    {
        p = TestProjects.importProject("P", "P"); //$NON-NLS-1$ //$NON-NLS-2$
        r = TestProjects.importProject("R", "R"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @AfterClass
    public static void deleteProjects() throws Exception
    {
        TestProjects.delete(r);
        TestProjects.delete(p);
    }

    @Test
    public void collectFeaturesGivesKeysValuesAndAskedLocalStrings() throws Exception
    {
        // Only the Synonym carries an English local string in the project data; Name has none.
        assertEquals(Map.of("Name", NAME, "Synonym", "Товары на складе {en=Goods in stock} " + PRODUCTS), //$NON-NLS-1$ //$NON-NLS-2$
            collect(TestProjects.topObject(p, "Catalog.Products"), parameters().build())); //$NON-NLS-1$

        // the configuration has no synonym
        EObject configuration = TestProjects.topObject(p, "Configuration"); //$NON-NLS-1$
        // The configuration's synonym is empty, so it is only collected when collectEmptyValue is
        // set; the key order comes from the TreeMap.
        assertEquals(List.of("Name"), List.copyOf(collect(configuration, parameters().build()).keySet())); //$NON-NLS-1$
        assertEquals(List.of("Name", "Synonym"), //$NON-NLS-1$ //$NON-NLS-2$
            List.copyOf(collect(configuration, parameters().collectEmptyValue().build()).keySet()));
    }

    @Test
    public void collectingServiceCollectsTranslatingMdoFilesOnly() throws Exception
    {
        ICollectingParameters parameters = parameters().build();
        // Collecting the file through the service must give exactly what direct collection gives
        // for its top object.
        assertEquals(collect(TestProjects.topObject(p, "Catalog.Products"), parameters), //$NON-NLS-1$
            collectFile(p.getFile(PRODUCTS), parameters));

        TestProjects.write(p, "src/Catalogs/Products/Ext/ObjectModule.bsl", "Procedure A()\nEndProcedure\n"); //$NON-NLS-1$ //$NON-NLS-2$
        // A BSL module in the catalog's folder yields no values, only the .mdo file does.
        assertTrue(collectFile(p.getFile("src/Catalogs/Products/Ext/ObjectModule.bsl"), parameters).isEmpty()); //$NON-NLS-1$
        // R is not a translating project
        TestProjects.write(r, PRODUCTS, new String(p.getFile(PRODUCTS).getContents().readAllBytes(), StandardCharsets.UTF_8));
        // The same file content in R yields nothing, so whether a project translates decides it,
        // not the file itself.
        assertTrue(collectFile(r.getFile(PRODUCTS), parameters).isEmpty());
    }

    @Test
    public void camelCaseFilterKeepsNamesFilledFromSynonymTranslation() throws Exception
    {
        TestProjects.write(p, "src/common.en.lsdict", "Товары\\ на\\ складе=Goods in stock\n"); //$NON-NLS-1$ //$NON-NLS-2$
        // With the filter on, only Name is expected, and its English is the synonym translation
        // joined in camel case: Goods in stock becomes GoodsInStock.
        assertEquals(Map.of("Name", "Products {en=GoodsInStock} " + PRODUCTS), collectFile(p.getFile(PRODUCTS), //$NON-NLS-1$ //$NON-NLS-2$
            parameters().setParameter(MdNameCamelCaseFilter.PARAM_NAME, true).build()));
    }

    private static CollectingParameters.Builder parameters() throws Exception
    {
        // Model and interface features, limited to P's English language; the same language object
        // is also used for R's file.
        return CollectingParameters.builder().collectModel().collectInterface()
            .setLanguages(List.of(TestProjects.language(p, "en"))); //$NON-NLS-1$
    }

    private static Map<String, String> collect(EObject object, ICollectingParameters parameters) throws Exception
    {
        Map<String, String> values = new TreeMap<>();
        // The default language code is read from the object's own project; the callback ignores
        // the owner and flattens each value.
        CollectingContext context = new CollectingContext(parameters, service(IFeatureValueCollectingService.class),
            service(IFeatureSettingsService.class), service(ITranslationFeatureKeyProvider.class),
            service(IComputedNameService.class),
            FeaturesCollectorUtil.getDefaultLanguageCode(object, service(IV8ProjectManager.class)),
            (owner, value) -> put(values, value));
        FeaturesCollectorUtil.collectFeatures(object, context, new NullProgressMonitor());
        return values;
    }

    private static Map<String, String> collectFile(IFile file, ICollectingParameters parameters) throws Exception
    {
        List<FeatureValue> collected = new ArrayList<>();
        // The service streams values into the callback; they are only flattened afterwards so both
        // routes share put().
        service(IFeatureValueCollectingService.class).collectFile(file, parameters, collected::add,
            new NullProgressMonitor());
        Map<String, String> values = new TreeMap<>();
        collected.forEach(value -> put(values, value));
        return values;
    }

    private static void put(Map<String, String> values, FeatureValue value)
    {
        // Local strings are copied into a TreeMap so their printed order is stable, for example
        // "Товары на складе {en=Goods in stock} src/Catalogs/Products/Products.mdo" under the key
        // Synonym.
        values.put(value.getContextKey().getFeatureKey().toString(), value.getContextKey().getValue() + ' '
            + new TreeMap<>(value.getLocalStrings()) + ' ' + value.getContextKey().getResourceId());
    }
}
