/*
 * Runs checks built on AbstractTranslationValidator through the host's CheckRunner and expects one
 * report for each value of catalog Balances that has no English translation. The reports then
 * disappear as dictionary files supply the translations. The second test checks the check's single
 * parameter, that a catalog in a project that does not translate gives no report, and that a check
 * with the disabling extension is off. A fresh P is imported before each test, and the @After step
 * deletes every workspace project, including Q created inside a test.
 */
package com.e1c.langtool.v8.dt.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.e1c.g5.v8.dt.check.CheckParameterDefinition;
import com.e1c.g5.v8.dt.check.CheckRunner;
import com.e1c.g5.v8.dt.check.CheckRunner.Report;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.langtool.v8.dt.TestProjects;
import com.e1c.langtool.v8.dt.internal.DtPlugin;

/**
 * A check built on {@link AbstractTranslationValidator}, run by the host's check runner,
 * reports the values of an object that have no translation in the project's storages.
 */
@SuppressWarnings("nls")
public class AbstractTranslationValidatorTest
{
    /**
     * The catalog file's path, the same in P and Q, used both to read the file from P and to write
     * the copy into Q.
     */
    private static final String BALANCES = "src/Catalogs/Balances/Balances.mdo";

    /**
     * Common prefix of the expected report messages; the value, the feature key and the missing
     * languages follow it.
     */
    private static final String MESSAGE = "No translation of the value ";

    private IProject p;

    @Before
    public void importP() throws Exception
    {
        p = TestProjects.importProject("P", "P");
    }

    @After
    public void deleteProjects() throws Exception
    {
        // Deletes every project rather than only P, so Q, which the second test creates, does not
        // outlive that test.
        for (IProject project : p.getWorkspace().getRoot().getProjects())
        {
            TestProjects.delete(project);
        }
    }

    @Test
    public void missingTranslationIsReportedUntilStored() throws Exception
    {
        // Russian, the default and an interface language, is the source: only English is missing
        CheckRunner runner = new CheckRunner(DtPlugin.getDefault().getInjector().getInstance(MissingTranslation.class));
        EObject balances = TestProjects.topObject(p, "Catalog.Balances");

        List<Report> reports = runner.run(balances, null);
        // Two reports in this order: the model Name first, then the interface Synonym.
        assertEquals(2, reports.size());
        assertEquals(MESSAGE + "\"Balances\" with the key \"Name\" into the languages: English",
            reports.get(0).message());
        Report synonym = reports.get(1);
        assertEquals(MESSAGE + "\"Остатки товаров\" with the key \"Synonym\" into the languages: English",
            synonym.message());
        assertSame(balances, synonym.object());
        // The report names the EMF feature in lower case, while the message shows the key as
        // Synonym.
        assertEquals("synonym", synonym.feature().getName());

        // the interface dictionary holds interface values only
        TestProjects.write(p, "src/common.en.lsdict", "Остатки\\ товаров=Stock balances\nBalances=StockBalances\n");
        // Only the Name report remains: the lsdict line for Balances does not count for the model
        // feature.
        assertEquals(List.of(reports.get(0)), runner.run(balances, null));
        // The camel-case dictionary is the storage for Name values, so after this write nothing is
        // reported.
        TestProjects.write(p, "src/common-camelcase.en.dict", "Balances=StockBalances\n");
        assertEquals(List.of(), runner.run(balances, null));
    }

    @Test
    public void checkIsConfiguredAndSkipsProjectsNotTranslating() throws Exception
    {
        CheckRunner runner = new CheckRunner(DtPlugin.getDefault().getInjector().getInstance(MissingTranslation.class));
        assertTrue(runner.isEnabled());
        CheckParameterDefinition parameter = runner.getParameterDefinitions().get(0);
        assertEquals(1, runner.getParameterDefinitions().size());
        assertEquals("checkComputedStringTranslation", parameter.getName());
        // The default value is the string false, so computed strings are not checked unless the
        // parameter is set.
        assertEquals("false", parameter.getDefaultValue());

        // the same catalog in a plain project, which is not translating
        IProject q = p.getWorkspace().getRoot().getProject("Q");
        // Created with no description, so Q has no project type of its own; the comment above
        // calls it a plain project.
        q.create(null);
        q.open(null);
        // Copies the catalog text decoded as UTF-8, which keeps the Cyrillic synonym intact.
        TestProjects.write(q, BALANCES, new String(p.getFile(BALANCES).getContents().readAllBytes(), StandardCharsets.UTF_8));
        // Loaded through a new ResourceSetImpl by platform URI, so this object comes from Q's file
        // and not from P's BM model.
        EObject plain = new ResourceSetImpl().getResource(URI.createPlatformResourceURI("Q/" + BALANCES, true), true)
            .getContents().get(0);
        assertEquals(List.of(), runner.run(plain, null));

        CheckRunner disabled = new CheckRunner(DtPlugin.getDefault().getInjector().getInstance(DisabledCheck.class));
        assertFalse(disabled.isEnabled());
        // A disabled check is expected to report nothing even on the catalog that gave two reports
        // in the other test.
        assertEquals(List.of(), disabled.run(TestProjects.topObject(p, "Catalog.Balances"), null));
    }

    /** A check as the host's checks are built on the validator. */
    public static class MissingTranslation
        extends AbstractTranslationValidator
    {
        @Override
        public void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
            TranslationValidatorContext context, IProgressMonitor monitor)
        {
            // The cast throws ClassCastException if the runner passes anything other than an
            // EObject; the context argument is not used.
            checkTranslation((EObject)object, resultAcceptor, parameters, monitor);
        }
    }

    /** The check, off by default. */
    public static class DisabledCheck
        extends MissingTranslation
    {
        @Override
        protected void configureCheck(CheckConfigurer builder)
        {
            super.configureCheck(builder);
            // Adds the extension after the parent's configuration; the test expects this to make
            // isEnabled false.
            builder.extension(new DefaultDisbledCheckExtension());
        }
    }
}
