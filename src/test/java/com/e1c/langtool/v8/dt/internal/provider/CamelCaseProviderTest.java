/*
 * Tests the camel-case provider taken from the core's translation provider registry against P's
 * dictionary and catalogs. It splits camel-cased source text into words, looks up the stored
 * translation of the phrase and returns it camel-cased, with a list of answers ordered by how
 * often each appears. The tests write catalogs and dictionaries, wait for the manager's
 * invalidation job and compare ranked answers. They check that a file collected again replaces its
 * old counts, and that only queries for camel-case features get answers.
 */
package com.e1c.langtool.v8.dt.internal.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.external.IExternalTranslationManager;
import com.e1c.langtool.external.IExternalTranslationProvider;
import com.e1c.langtool.query.IContextTranslationQuery;
import com.e1c.langtool.v8.dt.TestProjects;

/**
 * The camel-case provider of the core's registry suggests camel-cased stored translations.
 */
public class CamelCaseProviderTest
{
    /**
     * A catalog template taking a UUID and a name, with a Russian synonym that some tests change
     * with replace.
     */
    private static final String CATALOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
        + "<mdclass:Catalog xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\"" //$NON-NLS-1$
        + " xmlns:mdclass=\"urn:stand-in:v8:dt:metadata:mdclass\" uuid=\"%s\" name=\"%s\">\n" //$NON-NLS-1$
        + "  <synonym key=\"ru\" value=\"ТоварыНаСкладе\"/>\n</mdclass:Catalog>\n"; //$NON-NLS-1$

    private IProject project;

    @Before
    public void setUp() throws Exception
    {
        project = TestProjects.importProject("P", "P"); //$NON-NLS-1$ //$NON-NLS-2$
        // Three pairs: two phrases with escaped spaces, and the camel-cased "ТоварыНаСкладе"
        // itself mapped to "Stored goods".
        TestProjects.write(project, "src/common.en.lsdict", "Товары\\ на\\ складе=Goods in stock\n" //$NON-NLS-1$ //$NON-NLS-2$
            + "Остатки\\ товаров=Goods balances\nТоварыНаСкладе=Stored goods\n"); //$NON-NLS-1$
    }

    @After
    public void tearDown() throws Exception
    {
        TestProjects.delete(project);
    }

    @Test
    public void translatesCamelCasedText() throws Exception
    {
        IExternalTranslationProvider provider = TestProjects.service(IExternalTranslationManager.class)
            .getTranslationProviderRegistry().getExternalTranslationProvider("CamelCaseInterfaceProvider"); //$NON-NLS-1$
        assertTrue(provider instanceof CamelCaseProvider);
        // "ТоварыНаСкладе" yields "GoodsInStock"; "ОстаткиТоваров" yields "GoodsBalances" in the
        // same way.
        assertEquals(List.of("GoodsInStock"), provider.translate("ТоварыНаСкладе", "ru", "en")); //$NON-NLS-1$
        assertEquals(List.of("GoodsBalances"), provider.translate("ОстаткиТоваров", "ru", "en")); //$NON-NLS-1$
        // No stored translation exists for these words, so the answer is empty rather than null.
        assertEquals(List.of(), provider.translate("ПриходТоваров", "ru", "en")); //$NON-NLS-1$
        // With "de" as the source language nothing matches, even though the text is the same.
        assertEquals(List.of(), provider.translate("ТоварыНаСкладе", "de", "en")); //$NON-NLS-1$
    }

    @Test
    public void ranksMoreFrequentFirstAndAnswersOnlyCamelCaseQueries() throws Exception
    {
        // Balances has the camel-cased synonym, and Stock also takes it as its name; with these
        // two catalogs "StoredGoods" ranks before "GoodsInStock".
        TestProjects.write(project, "src/Catalogs/Balances/Balances.mdo", //$NON-NLS-1$
            String.format(CATALOG, "0b0e1a8c-8b7f-4f0e-9e4a-3b3f1f6a0011", "Balances")); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.write(project, "src/Catalogs/Stock/Stock.mdo", //$NON-NLS-1$
            String.format(CATALOG, "0b0e1a8c-8b7f-4f0e-9e4a-3b3f1f6a0012", "ТоварыНаСкладе")); //$NON-NLS-1$ //$NON-NLS-2$
        IExternalTranslationProvider provider = TestProjects.service(IExternalTranslationManager.class)
            .getTranslationProviderRegistry().getExternalTranslationProvider("CamelCaseInterfaceProvider"); //$NON-NLS-1$
        List<String> ranked = List.of("StoredGoods", "GoodsInStock"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(ranked, provider.translate("ТоварыНаСкладе", "ru", "en")); //$NON-NLS-1$

        List<FeatureValue> values = new ArrayList<>();
        // Collects both model and interface values of Stock.mdo, so both camel-case and other
        // contexts occur.
        TestProjects.service(IFeatureValueCollectingService.class).collectFile(
            project.getFile("src/Catalogs/Stock/Stock.mdo"), //$NON-NLS-1$
            CollectingParameters.builder().collectModel().collectInterface().build(), values::add,
            new NullProgressMonitor());
        List<Boolean> camelCase = new ArrayList<>();
        for (FeatureValue value : values)
        {
            boolean camel = value.getContextKey().getFeatureSettings().isCamelCase();
            camelCase.add(camel);
            // A camel-case context gets the ranked list, and any other context gets an empty list.
            assertEquals(camel ? ranked : List.of(), provider.translate(query(value)));
        }
        // Both kinds were seen, so the loop exercised both branches.
        assertTrue(camelCase.contains(true) && camelCase.contains(false));
    }

    @Test
    public void recollectedFileReplacesItsOldCounts() throws Exception
    {
        String products = "src/Catalogs/Products/Products.mdo"; //$NON-NLS-1$
        String stock = String.format(CATALOG, "0b0e1a8c-8b7f-4f0e-9e4a-3b3f1f6a0012", "Stock"); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.write(project, "src/Catalogs/Balances/Balances.mdo", //$NON-NLS-1$
            String.format(CATALOG, "0b0e1a8c-8b7f-4f0e-9e4a-3b3f1f6a0011", "Balances")); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.write(project, "src/Catalogs/Stock/Stock.mdo", stock); //$NON-NLS-1$
        TestProjects.write(project, products, String.format(CATALOG, "0b0e1a8c-8b7f-4f0e-9e4a-3b3f1f6a0010", //$NON-NLS-1$
            "Products").replace("ТоварыНаСкладе", "Товары на складе")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        IExternalTranslationProvider provider = TestProjects.service(IExternalTranslationManager.class)
            .getTranslationProviderRegistry().getExternalTranslationProvider("CamelCaseInterfaceProvider"); //$NON-NLS-1$
        // The catalogs written in this test must be handed to the provider before the first
        // translation.
        awaitInvalidation(); // the files written before the cache is computed
        List<String> ranked = List.of("StoredGoods", "GoodsInStock"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(ranked, provider.translate("ТоварыНаСкладе", "ru", "en")); //$NON-NLS-1$

        // saved again unchanged: its counts are not added once more
        IFile file = project.getFile(products);
        // The same bytes are written back, so only a re-collection without new data happens.
        file.setContents(new ByteArrayInputStream(file.getContents().readAllBytes()), true, false, null);
        awaitInvalidation();
        assertEquals(ranked, provider.translate("ТоварыНаСкладе", "ru", "en")); //$NON-NLS-1$

        // changed: its old pair is gone
        TestProjects.write(project, products, String.format(CATALOG, "0b0e1a8c-8b7f-4f0e-9e4a-3b3f1f6a0010", //$NON-NLS-1$
            "Products").replace("ТоварыНаСкладе", "Остатки товаров")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        awaitInvalidation();
        assertEquals(List.of("StoredGoods"), provider.translate("ТоварыНаСкладе", "ru", "en")); //$NON-NLS-1$
        assertEquals(List.of("GoodsBalances"), provider.translate("ОстаткиТоваров", "ru", "en")); //$NON-NLS-1$
    }

    @Test
    public void fileChangedWithTranslationsOfAnotherProjectIsCollectedAgain() throws Exception
    {
        String dictionary = "src/common.en.lsdict"; //$NON-NLS-1$
        // Q is imported from P's data, so it holds the same catalogs under its own dictionary.
        IProject other = TestProjects.importProject("P", "Q"); //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            TestProjects.write(other, dictionary, "Прочее=Other\n"); //$NON-NLS-1$
            IExternalTranslationProvider provider = TestProjects.service(IExternalTranslationManager.class)
                .getTranslationProviderRegistry().getExternalTranslationProvider("CamelCaseInterfaceProvider"); //$NON-NLS-1$
            assertEquals(List.of("GoodsInStock"), provider.translate("ТоварыНаСкладе", "ru", "en")); //$NON-NLS-1$

            // one change: P's catalog no longer holds the name, Q's translations changed
            String products = String.format(CATALOG, "0b0e1a8c-8b7f-4f0e-9e4a-3b3f1f6a0010", "Products") //$NON-NLS-1$ //$NON-NLS-2$
                .replace("ТоварыНаСкладе", "Прочее"); //$NON-NLS-1$ //$NON-NLS-2$
            // Both files change in one workspace operation, so the provider receives them as a
            // single change.
            ResourcesPlugin.getWorkspace().run(monitor -> {
                project.getFile("src/Catalogs/Products/Products.mdo").setContents( //$NON-NLS-1$
                    new ByteArrayInputStream(products.getBytes(StandardCharsets.UTF_8)), true, false, null);
                other.getFile(dictionary).setContents(
                    new ByteArrayInputStream("Прочее=Others\n".getBytes(StandardCharsets.UTF_8)), true, false, null); //$NON-NLS-1$
            }, null);
            TestProjects.waitLifecycle();
            awaitInvalidation();
            // P's catalog no longer uses the phrase, so no translation is left for it.
            assertEquals(List.of(), provider.translate("ТоварыНаСкладе", "ru", "en")); //$NON-NLS-1$
        }
        finally
        {
            TestProjects.delete(other);
        }
    }

    /** Waits for the camel-case manager's job that hands changed files to the provider. */
    private static void awaitInvalidation() throws InterruptedException
    {
        // find(null) returns all jobs; each job with the invalidation name is joined, and the
        // method returns at once if none is running.
        for (Job job : Job.getJobManager().find(null))
        {
            if ("LT CamelCase: Invalidate resources".equals(job.getName())) //$NON-NLS-1$
            {
                job.join();
            }
        }
    }

    /**
     * A query fixed to project P and the ru-to-en pair, carrying the collected feature value whose
     * context decides whether it is camel case.
     */
    private static IContextTranslationQuery query(FeatureValue value)
    {
        return new IContextTranslationQuery()
        {
            @Override
            public String getProjectName()
            {
                return "P"; //$NON-NLS-1$
            }

            @Override
            public FeatureValue getFeatureValue()
            {
                return value;
            }

            @Override
            public String getSourceLanguage()
            {
                return "ru"; //$NON-NLS-1$
            }

            @Override
            public String getTargetLanguage()
            {
                return "en"; //$NON-NLS-1$
            }
        };
    }
}
