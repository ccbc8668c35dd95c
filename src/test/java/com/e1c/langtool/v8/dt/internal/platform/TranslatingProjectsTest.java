/*
 * Tests how project P takes its languages from its own manifests, from the manifests of project R
 * and from its configuration, and how P's registration follows the workspace and the lifecycle.
 * The tests work through the translating project that the manager returns for P and through the BM
 * configuration provider. Changes are made on disk, through the workspace and through lifecycle
 * stop and start. Background updates are awaited with polling waits before assertions, and the
 * translated projects described by P's tpx files are checked for their languages, default language
 * and script variant.
 */
package com.e1c.langtool.v8.dt.internal.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com._1c.g5.v8.dt.core.lifecycle.ProjectStartType;
import com._1c.g5.v8.dt.core.lifecycle.ProjectStopType;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.lifecycle.IServicesOrchestrator;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.platform.TranslatingProjectChangeListener;
import com.e1c.langtool.v8.dt.TestProjects;
import com.e1c.langtool.v8.dt.platform.ITranslatedConfigurationProject;
import com.e1c.langtool.v8.dt.projectsettings.ManifestException;

/**
 * On P and R: the registrator, its broker of R's languages, P's translating view, the
 * translated projects of P's {@code .tpx} files.
 */
public class TranslatingProjectsTest
{
    /**
     * Template of a language manifest taking a name, the last digit of the UUID and a language
     * code; for example, "French", 6 and "fr" give a UUID ending in 0006, which a test checks
     * later.
     */
    private static final String TLX = "<lang:V8TranslateLanguage xmlns:lang=\"http://www.e1c.com/langtool/v8/dt/lang\""
        + " name=\"%s\" uuid=\"0b0e1a8c-8b7f-4f0e-9e4a-3b3f1f6a000%s\" languageCode=\"%s\"/>";

    private IProject p;
    private IProject r;
    private ITranslatingProjectManager manager;
    /**
     * Held as the concrete type, so the cast in setUp relies on the manager returning that class
     * for P.
     */
    private TranslatingConfigurationProject translating;

    @Before
    public void importProjects() throws Exception
    {
        p = TestProjects.importProject("P", "P");
        r = TestProjects.importProject("R", "R");
        manager = TestProjects.service(ITranslatingProjectManager.class);
        translating = (TranslatingConfigurationProject)manager.getProject(p);
    }

    @After
    public void deleteProjects() throws Exception
    {
        TestProjects.delete(r);
        TestProjects.delete(p);
        // Q is created only inside the registrator test, so it is removed here together with P and
        // R.
        TestProjects.delete(ResourcesPlugin.getWorkspace().getRoot().getProject("Q"));
    }

    @Test
    public void registratorFollowsWorkspaceAndLifecycle() throws Exception
    {
        // R is registered as an external project of P and resolves to P's translating project.
        assertSame(translating, manager.getTranslatingForExternalProject(r).get());
        IServicesOrchestrator lifecycle = TestProjects.service(IServicesOrchestrator.class);
        List<Object> changes = new CopyOnWriteArrayList<>();
        // Records the project of each post-change event, so the list shows how many events P
        // produced.
        TranslatingProjectChangeListener listener = event -> changes.add(event.getProject());
        manager.addPostChangeListener(listener);
        lifecycle.stopProject(p, ProjectStopType.PROJECT_CLOSE);
        lifecycle.startProject(p, ProjectStartType.FULL_LOAD);
        assertEquals(List.of(translating), changes); // P itself: its default language is in a manifest
        // Two entries are on disk in P's languages folder at this point.
        assertEquals(2, p.getFolder("languages").members().length);

        // Three interface languages: P's own plus German, which comes from R.
        assertEquals(3, translating.getInterfaceLanguages().size());
        // removed on disk only: no workspace change resets the caches, the unloading does
        var russian = Paths.get(p.getLocation().append("languages/Russian/Russian.tlx").toOSString());
        Files.delete(russian);
        // The deleted file is still counted because the cached list is only dropped when P is
        // unloaded.
        assertEquals(3, translating.getInterfaceLanguages().size());
        lifecycle.stopProject(p, ProjectStopType.PROJECT_CLOSE);
        assertEquals(List.of("English", "German"), names(translating.getInterfaceLanguages()));
        // Cleared so that only the events of the following start are counted.
        changes.clear();
        lifecycle.startProject(p, ProjectStartType.FULL_LOAD);
        manager.removePostChangeListener(listener);
        // the missing default language is saved as a manifest of P and registered, then P
        assertEquals(List.of(translating, translating, translating), changes);
        // The start wrote the missing manifest back to disk.
        assertTrue(Files.exists(russian));
        TestProjects.waitUntil( // the caches are reset in the background
            () -> names(translating.getInterfaceLanguages()).equals(List.of("English", "German", "Russian")));
        // Russian, third in name order, is the default language.
        assertSame(translating.getInterfaceLanguages().get(2), translating.getDefaultLanguage());

        // one workspace change brings a project whose manifest names no parent
        IProject q = ResourcesPlugin.getWorkspace().getRoot().getProject("Q");
        // Collects every status logged while Q is created; the listener is removed straight after.
        List<IStatus> logged = new CopyOnWriteArrayList<>();
        ILogListener log = (status, plugin) -> logged.add(status);
        Platform.addLogListener(log);
        // A single workspace operation, so the project, its folder and its manifest arrive as one
        // change.
        ResourcesPlugin.getWorkspace().run(monitor -> {
            q.create(monitor);
            q.open(monitor);
            q.getFolder("DT-INF").create(true, true, monitor);
            // An empty DEPENDENT.PMF is a manifest with no parent named in it.
            q.getFile("DT-INF/DEPENDENT.PMF").create(new ByteArrayInputStream(new byte[0]), true, monitor);
        }, null);
        Platform.removeLogListener(log);
        assertFalse(manager.getTranslatingForExternalProject(q).isPresent());
        // Registration of Q failed with a ManifestException, and the logged message mentions the
        // registering.
        assertTrue(logged.stream()
            .anyMatch(s -> s.getException() instanceof ManifestException && s.getMessage().contains("register")));
    }

    @Test
    public void languagesOfRReachConfigurationOfP() throws Exception
    {
        // a language with a code P has and two new ones of one code reach the workspace in one refresh
        var english = Paths.get(r.getLocation().append("languages/EnglishUS/EnglishUS.tlx").toOSString());
        // Written directly to disk with java.nio, unlike French, which goes through
        // TestProjects.write.
        Files.createDirectories(english.getParent());
        // EnglishUS carries the code "en", which P already has.
        Files.writeString(english, String.format(TLX, "EnglishUS", 5, "en"));
        var swiss = Paths.get(r.getLocation().append("languages/FrenchSwiss/FrenchSwiss.tlx").toOSString());
        Files.createDirectories(swiss.getParent());
        Files.writeString(swiss, String.format(TLX, "FrenchSwiss", 7, "fr"));
        TestProjects.write(r, "languages/French/French.tlx", String.format(TLX, "French", 6, "fr"));
        IConfigurationProvider provider = TestProjects.service(IConfigurationProvider.class);
        // Waits for the new languages to reach the configuration, then for the BM model to finish
        // syncing before the list is read.
        TestProjects.waitUntil(() -> provider.getConfiguration(p).getLanguages().size() > 3);
        TestProjects.service(IBmModelManager.class).waitModelSynchronization(p);
        List<Language> languages = provider.getConfiguration(p).getLanguages();
        // Exactly one language per code: EnglishUS adds no second "en", and only one of the two
        // "fr" manifests is taken.
        assertEquals(List.of("de", "en", "fr", "ru"),
            languages.stream().map(Language::getLanguageCode).sorted().collect(Collectors.toList()));
        Language french = languages.stream().filter(l -> "fr".equals(l.getLanguageCode())).findFirst().get();
        assertEquals("French", french.getName());
        // The French manifest, with the UUID ending in 0006, is kept rather than FrenchSwiss,
        // whose UUID ends in 0007.
        assertEquals(UUID.fromString("0b0e1a8c-8b7f-4f0e-9e4a-3b3f1f6a0006"), french.getUuid());
    }

    @Test
    public void languagesComeFromManifestsAndConfiguration() throws Exception
    {
        // R came after P's manifests were read
        TestProjects.waitUntil(
            () -> names(translating.getInterfaceLanguages()).equals(List.of("English", "German", "Russian")));
        // German is an interface language only; the model languages are P's English and Russian.
        assertEquals(List.of("English", "Russian"), names(translating.getModelLanguages()));
        assertSame(translating.getInterfaceLanguages().get(2), translating.getDefaultLanguage());

        // the configuration file makes English the default, and the host's model does not hold it
        IConfigurationProvider provider = TestProjects.service(IConfigurationProvider.class);
        // Three configuration languages, the third being R's German.
        TestProjects.waitUntil(() -> provider.getConfiguration(p).getLanguages().size() == 3); // R's German
        TestProjects.service(IBmModelManager.class).waitModelSynchronization(p);
        IFile file = p.getFile("src/Configuration/Configuration.mdo");
        // Rewrites the UUID reference ending in 0002 to one ending in 0003 in a copy of the test
        // data file.
        String text = data("P/src/Configuration/Configuration.mdo").replace("6a0002\">", "6a0003\">");
        file.delete(true, null);
        // The old file is deleted first and the configuration is awaited until it is gone, so the
        // recreated file is a new resource.
        TestProjects.waitUntil(() -> provider.getConfiguration(p) == null);
        // Created with the HIDDEN flag, so after syncing the provider still has no configuration
        // for P.
        file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), IResource.HIDDEN, null);
        TestProjects.service(IBmModelManager.class).waitModelSynchronization(p);
        assertNull(provider.getConfiguration(p));

        TestProjects.write(p, "languages/English/English.tlx",
            data("P/languages/English/English.tlx").replace("/>", " option=\"INTERFACE\"/>"));
        TestProjects.waitUntil(() -> names(translating.getModelLanguages()).equals(List.of("Russian")));
        // English, first in name order, is now the default language.
        assertSame(translating.getInterfaceLanguages().get(0), translating.getDefaultLanguage());

        // a malformed manifest of R: R's languages are left out, P's own stay
        TestProjects.write(r, "languages/Broken/Broken.tlx", "<lang:V8TranslateLanguage");
        // German, R's language, is gone while P's English and Russian remain.
        TestProjects.waitUntil(() -> names(translating.getInterfaceLanguages()).equals(List.of("English", "Russian")));
    }

    @Test
    public void translatedProjectsComeFromTpx() throws Exception
    {
        // TradeDe lists German once and English twice, and names no default language or script
        // variant.
        TestProjects.write(p, "DT-INF/TradeDe.tpx", "<settings:V8TranslatedProject xmlns:settings="
            + "\"http://www.e1c.com/langtool/v8/dt/settings\" name=\"TradeDe\">"
            + "<interfaceLanguageNames>German</interfaceLanguageNames><interfaceLanguageNames>English</interfaceLanguageNames>"
            + "<interfaceLanguageNames>English</interfaceLanguageNames></settings:V8TranslatedProject>");
        // Two translated projects, TradeDe at index 0 and the other at index 1.
        TestProjects.waitUntil(() -> translating.getTranslatedProjects().size() == 2);
        ITranslatedConfigurationProject de = (ITranslatedConfigurationProject)translating.getTranslatedProjects().get(0);
        ITranslatedConfigurationProject en = (ITranslatedConfigurationProject)translating.getTranslatedProjects().get(1);

        // The second project has English and Russian, takes English as its default and uses the
        // English script variant.
        assertEquals(List.of("English", "Russian"), names(en.getInterfaceLanguages()));
        assertSame(translating.getInterfaceLanguages().get(0), en.getDefaultLanguage());
        assertEquals(ScriptVariant.ENGLISH, en.getScriptVariant());
        // no default language and script variant of its own: the source project's
        assertEquals(List.of("English", "German"), names(de.getInterfaceLanguages()));
        // a language named twice is listed once, beside the default language
        assertEquals(List.of("English", "German", "Russian"),
            de.getLanguages().stream().map(Language::getName).sorted().collect(Collectors.toList()));
        assertSame(translating.getDefaultLanguage(), de.getDefaultLanguage());
        assertEquals(ScriptVariant.RUSSIAN, de.getScriptVariant());

        // a source project without a default language: the languages are the listed ones
        String mdo = "src/Configuration/Configuration.mdo";
        // Removes the default-language attribute that holds the UUID ending in 0002.
        TestProjects.write(p, mdo, data("P/" + mdo).replace(" defaultLanguage=\"0b0e1a8c-8b7f-4f0e-9e4a-3b3f1f6a0002\"", ""));
        TestProjects.write(p, "DT-INF/TradeEn.tpx", data("P/DT-INF/TradeEn.tpx"));
        // Waits until P no longer has a default language.
        TestProjects.waitUntil(() -> translating.getDefaultLanguage() == null);
        // Fetched again rather than reusing the reference taken earlier in the test.
        en = (ITranslatedConfigurationProject)translating.getTranslatedProjects().get(1);
        // Without a default language from the source, only the listed English and Russian remain.
        assertEquals(List.of("English", "Russian"),
            en.getLanguages().stream().map(Language::getName).sorted().collect(Collectors.toList()));
    }

    private static List<String> names(List<TranslateLanguage> languages)
    {
        return languages.stream().map(TranslateLanguage::getName).collect(Collectors.toList());
    }

    private static String data(String path) throws Exception
    {
        // Test data is read from the directory named by the "testdata.dir" system property, so
        // that property must be set.
        return Files.readString(Paths.get(System.getProperty("testdata.dir"), path));
    }
}
