/*
 * Tests LanguageConverter, which turns configuration languages of P into translation languages.
 * The convert helper always converts P's English configuration language, so each test varies only
 * the target project and the export flag. The first test checks the English.tlx manifest and the
 * interface-language list. The second converts into a closed project and into one that does not
 * exist yet, and checks that each ends up with a dependent manifest naming P. The third shows that
 * stored translations are written only when export is true. Teardown deletes every workspace
 * project, since some tests create R or S besides P.
 */
package com.e1c.langtool.v8.dt.languageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.v8.dt.TestProjects;
import com.e1c.langtool.v8.dt.lang.model.V8TranslateLanguage;
import com.e1c.langtool.v8.dt.projectsettings.DependentManifestUtils;
import com.e1c.langtool.v8.dt.projectsettings.TranslateLanguageManifest;

/**
 * Converting configuration languages of P into translation languages, into P or a dependent
 * project, and exporting their translations to a storage of P's settings.
 */
public class LanguageConverterTest
{
    /**
     * The context storage that convert exports into, and that the export test reads back from.
     */
    private static final StorageID INTERFACE = StorageID.parse("com.e1c.langtool.storage.context:interface"); //$NON-NLS-1$

    /**
     * Imported before each test; every conversion takes its English language from this project.
     */
    private IProject p;

    @Before
    public void importP() throws Exception
    {
        p = TestProjects.importProject("P", "P"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @After
    public void deleteProjects() throws Exception
    {
        // Covers R and S as well as P, which some tests create.
        for (IProject project : p.getWorkspace().getRoot().getProjects())
        {
            TestProjects.delete(project);
        }
    }

    @Test
    public void convertingIntoProjectWritesLanguageFileAndListsInterfaceLanguage() throws Exception
    {
        // the sample's English.tlx goes, so that the conversion has to write it
        IFile tlx = p.getFile("languages/English/English.tlx"); //$NON-NLS-1$
        // The sample's own English.tlx is deleted, so the file checked later can only have been
        // written by the conversion.
        tlx.delete(true, null);
        // Lets the lifecycle handle the deletion before the translating project is queried.
        TestProjects.waitLifecycle();
        ITranslatingProject translating = TestProjects.service(ITranslatingProjectManager.class).getProject(p);
        // The wait ends once English is no longer listed, so the later listing check can only pass
        // because of the conversion.
        TestProjects.waitUntil(() -> !listsEnglish(translating));
        IFile configuration = p.getFile("src/Configuration/Configuration.mdo"); //$NON-NLS-1$
        // Taken before conversion, so that a different stamp afterwards shows Configuration.mdo
        // was saved again.
        long stamp = configuration.getModificationStamp();
        Language english = english();

        // Converts into P itself with export off.
        convert(p, false);

        V8TranslateLanguage written = TranslateLanguageManifest.load(tlx);
        assertEquals("English", written.getName()); //$NON-NLS-1$
        assertEquals("en", written.getLanguageCode()); //$NON-NLS-1$
        // The written manifest keeps the UUID of the configuration language it came from.
        assertEquals(english.getUuid(), written.getUuid());
        // The wait ends once the converted language is listed again among P's interface languages.
        TestProjects.waitUntil(() -> listsEnglish(translating));
        // the converted language is marked changed in the BM model, which saves it
        assertNotEquals(stamp, configuration.getModificationStamp());
    }

    @Test
    public void convertingIntoClosedOrMissingProjectWritesManifestNamingSource() throws Exception
    {
        // R gets a dependent manifest naming Q as its parent and is then closed, so the conversion
        // has to open it and replace that parent.
        IProject r = TestProjects.importProject("R", "R"); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.write(r, "DT-INF/DEPENDENT.PMF", "Parent-Project: Q\n"); //$NON-NLS-1$ //$NON-NLS-2$
        r.close(null);

        convert(r, false);

        // The conversion reopened the closed target.
        assertTrue(r.isOpen());
        // The manifest now names P, the source, in place of Q.
        assertEquals(p, DependentManifestUtils.readManifest(r, null));
        assertEquals("en", //$NON-NLS-1$
            TranslateLanguageManifest.load(r.getFile("languages/English/English.tlx")).getLanguageCode()); //$NON-NLS-1$

        // a target that does not exist is created
        IProject s = p.getWorkspace().getRoot().getProject("S"); //$NON-NLS-1$
        convert(s, false);
        assertEquals(p, DependentManifestUtils.readManifest(s, null));
        assertTrue(s.getFile("languages/English/English.tlx").exists()); //$NON-NLS-1$
    }

    @Test
    public void exportWritesSynonymTranslationToStorageOnlyWhenAsked() throws Exception
    {
        TranslateLanguage english = TestProjects.language(p, "en"); //$NON-NLS-1$
        List<FeatureValue> values = new ArrayList<>();
        // Collects only interface values of the Products catalog, in English alone.
        TestProjects.service(IFeatureValueCollectingService.class).collectFile(
            p.getFile("src/Catalogs/Products/Products.mdo"), //$NON-NLS-1$
            CollectingParameters.builder().collectInterface().setLanguages(Set.of(english)).build(), values::add,
            new NullProgressMonitor());
        // Picks the synonym by its source text; get() throws if no such value was collected.
        FeatureValue synonym =
            values.stream().filter(v -> "Товары на складе".equals(v.getValue())).findFirst().get(); //$NON-NLS-1$
        IProjectTranslationReader reader =
            TestProjects.service(ITranslationStorageManager.class).getTranslationReader(p);
        // An empty string means nothing is stored yet for this key and language.
        assertEquals("", reader.getStoredTranslation(synonym.getContextKey(), english)); //$NON-NLS-1$
        // Records every resource path in P before a conversion with export off.
        List<String> files = files();

        convert(p, false);
        // Without export the conversion adds or removes no resource in P, since the list of paths
        // is the same.
        assertEquals(files, files());
        assertEquals("", reader.getStoredTranslation(synonym.getContextKey(), english)); //$NON-NLS-1$

        // With export on, the translation is written to the INTERFACE storage, where both the
        // reader and the storage now return it.
        convert(p, true);
        assertEquals("Goods in stock", reader.getStoredTranslation(synonym.getContextKey(), english)); //$NON-NLS-1$
        assertEquals("Goods in stock", TestProjects.service(ITranslationStorageManager.class) //$NON-NLS-1$
            .getStorage(p, INTERFACE).getTranslation(synonym.getContextKey(), english));
    }

    private void convert(IProject target, boolean export) throws Exception
    {
        // Always converts P's English configuration language; only the target and the export flag
        // vary between calls.
        LanguageConverter.create().convertLanguage(p, Set.of(english()), target, export, INTERFACE, false,
            new NullProgressMonitor());
    }

    private Language english() throws Exception
    {
        // Looks the language up by name in P's configuration; get() throws if English is missing.
        return TestProjects.service(IConfigurationProvider.class).getConfiguration(p).getLanguages().stream()
            .filter(l -> "English".equals(l.getName())).findFirst().get(); //$NON-NLS-1$
    }

    private List<String> files() throws Exception
    {
        List<String> files = new ArrayList<>();
        // files.add returns true, so the visitor goes on into each member and every resource path
        // in P is recorded.
        p.accept(proxy -> files.add(proxy.requestFullPath().toString()), IResource.NONE);
        return files;
    }

    private static boolean listsEnglish(ITranslatingProject project)
    {
        // Matches by name only, so any interface language named English counts.
        return project.getInterfaceLanguages().stream().anyMatch(l -> "English".equals(l.getName())); //$NON-NLS-1$
    }
}
