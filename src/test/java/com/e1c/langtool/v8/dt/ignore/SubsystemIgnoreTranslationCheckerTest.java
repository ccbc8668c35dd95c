package com.e1c.langtool.v8.dt.ignore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.v8.dt.TestProjects;

/**
 * A {@code .transignore} in a subsystem's folder makes the collecting service skip the
 * objects of the subsystem's content.
 */
@SuppressWarnings("nls")
public class SubsystemIgnoreTranslationCheckerTest
{
    /**
     * Ignore file in the folder of the Sales subsystem.
     */
    private static final String TRANSIGNORE = "src/Subsystems/Sales/.transignore";

    private IProject p;

    @Before
    public void importP() throws Exception
    {
        p = TestProjects.importProject("P", "P");
    }

    @After
    public void deleteP() throws Exception
    {
        TestProjects.delete(p);
    }

    @Test
    public void contentOfSubsystemIsSkippedWhileIgnoreFileSaysSo() throws Exception
    {
        // first read with no ignore file: the file added later is still seen
        assertTrue(collect("Products").contains("Products"));
        // "*:content" skips every object of the subsystem's content.
        TestProjects.write(p, TRANSIGNORE, "*:content\n");
        assertEquals(List.of(), collect("Products"));
        // Balances is still collected under this rule.
        assertTrue(collect("Balances").contains("Остатки товаров"));

        // a path rule covers only what it matches; a rule without a feature key is no content rule
        TestProjects.write(p, TRANSIGNORE, "Catalogs/Bal*:content\n");
        assertTrue(collect("Products").contains("Товары на складе"));
        // Lines starting with # are comments. The bare path line has no feature key, so only the
        // Prod* rule skips Products.
        TestProjects.write(p, TRANSIGNORE, "# only the products\nCatalogs/Products\nCatalogs/Prod*:content\n");
        assertEquals(List.of(), collect("Products"));

        p.getFile(TRANSIGNORE).delete(true, null);
        // The deletion goes through the workspace. Waiting for the lifecycle jobs lets the checker
        // see that the file is gone.
        TestProjects.waitLifecycle();
        assertTrue(collect("Products").contains("Products"));
        assertTrue(collect("Balances").contains("Balances"));
    }

    /** The values the collecting service collects from the catalog's file. */
    private List<String> collect(String catalog) throws InterruptedException
    {
        List<String> values = new ArrayList<>();
        // Every call collects anew, so each change to the ignore file is seen by the next call.
        TestProjects.service(IFeatureValueCollectingService.class).collectFile(
            p.getFile("src/Catalogs/" + catalog + '/' + catalog + ".mdo"),
            CollectingParameters.builder().collectModel().collectInterface().build(),
            value -> values.add(value.getContextKey().getValue()), new NullProgressMonitor());
        return values;
    }
}
