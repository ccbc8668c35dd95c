/*
 * Tests saving, loading and deleting the manifests kept in the R sample project. Three kinds are
 * covered: translation-language manifests, translated-project manifests in DT-INF, and the
 * dependent-project manifest that names a parent project. R is imported fresh before each test and
 * deleted after it, so changes such as removing DT-INF do not carry over to the next test.
 */
package com.e1c.langtool.v8.dt.projectsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.platform.TranslationOption;
import com.e1c.langtool.v8.dt.TestProjects;
import com.e1c.langtool.v8.dt.lang.model.TranslateLanguageFactory;
import com.e1c.langtool.v8.dt.lang.model.V8TranslateLanguage;
import com.e1c.langtool.v8.dt.settings.model.V8TranslatedProject;

/**
 * R's language, translated-project and dependent-project manifests written, read back
 * and deleted.
 */
public class ProjectManifestsTest
{
    private IProject r;

    @Before
    public void importR() throws Exception
    {
        // A fresh copy of R for each test, since the tests delete folders and manifests in it.
        r = TestProjects.importProject("R", "R");
    }

    @After
    public void deleteR() throws Exception
    {
        TestProjects.delete(r);
    }

    @Test
    public void languageManifests() throws Exception
    {
        V8TranslateLanguage french = TranslateLanguageFactory.eINSTANCE.createV8TranslateLanguage();
        french.setName("French");
        french.setLanguageCode("fr");
        french.setUuid(UUID.randomUUID());
        french.setOption(TranslationOption.INTERFACE);
        // French is saved beside the German manifest already present in R.
        TranslateLanguageManifest.save(r, french, null);
        IFile file = TranslateLanguageManifest.getFile(r, french);
        // EcoreUtil.equals compares the whole model, so every attribute set above must survive the
        // round trip.
        assertTrue(EcoreUtil.equals(french, TranslateLanguageManifest.load(file)));
        // loadAll returns both languages, which shows that R already holds a German manifest.
        assertEquals(Set.of("French", "German"), TranslateLanguageManifest.loadAll(r).stream()
            .map(V8TranslateLanguage::getName).collect(Collectors.toSet()));

        TranslateLanguageManifest.delete(r, "French", null);
        TranslateLanguageManifest.delete(r, "German", null);
        // Once the last language manifest is deleted, the languages folder is removed as well.
        assertFalse(r.getFolder("languages").exists());
        // Deleting through the handle of a file that is already gone throws ManifestException.
        assertThrows(ManifestException.class, () -> TranslateLanguageManifest.delete(file, null));
    }

    @Test
    public void translatedProjectManifests() throws Exception
    {
        // DT-INF is removed so that only the manifests this test writes are present.
        r.getFolder("DT-INF").delete(true, null);
        // The file is named Written, but the manifest inside names the project TradeDe.
        TestProjects.write(r, "DT-INF/Written.tpx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<settings:V8TranslatedProject xmlns:settings=\"http://www.e1c.com/langtool/v8/dt/settings\""
            + " name=\"TradeDe\" defaultLanguageName=\"German\" scriptVariant=\"English\">\n"
            + "  <interfaceLanguageNames>German</interfaceLanguageNames>\n</settings:V8TranslatedProject>\n");
        V8TranslatedProject trade =
            TranslatedProjectManifest.load(URI.createPlatformResourceURI("R/DT-INF/Written.tpx", true));
        // save names the file after the project, so TradeDe.tpx is what gets loaded back.
        TranslatedProjectManifest.save(r, trade, null);
        V8TranslatedProject saved =
            TranslatedProjectManifest.load(URI.createPlatformResourceURI("R/DT-INF/TradeDe.tpx", true));
        assertTrue(EcoreUtil.equals(trade, saved));
        assertEquals("TradeDe", saved.getName());
        assertEquals("German", saved.getDefaultLanguageName());
        assertEquals(ScriptVariant.ENGLISH, saved.getScriptVariant());
        assertEquals(List.of("German"), saved.getInterfaceLanguageNames());

        TranslatedProjectManifest.delete(r, "TradeDe", null);
        // A second delete of the same manifest throws, because the file no longer exists.
        assertThrows(ManifestException.class, () -> TranslatedProjectManifest.delete(r, "TradeDe", null));
        // an empty manifest is of invalid format
        TestProjects.write(r, "DT-INF/Empty.tpx", "");
        assertThrows(ManifestException.class, () -> TranslatedProjectManifest.loadAll(r));
    }

    @Test
    public void dependentManifests() throws Exception
    {
        r.getFolder("DT-INF").delete(true, null);
        // With DT-INF gone, R has no dependent manifest.
        assertFalse(DependentManifestUtils.checkManifest(r));
        // Only a handle is needed here; this class imports no project P.
        IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("P");
        // Writes into R a manifest that names P as its parent; readManifest gives P back.
        DependentManifestUtils.writeManifest(p, r, null);
        assertEquals(p, DependentManifestUtils.readManifest(r, null));
    }
}
