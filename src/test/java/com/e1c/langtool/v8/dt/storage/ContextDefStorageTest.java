/*
 * Tests the platform-name dictionary storage that the storage manager returns for a project. It
 * asks for the storage by the id com.e1c.langtool.v8.dt.storage:platform. P has the Russian
 * script, so its platform names translate into English. PE is a copy of P changed to the English
 * script, so its names translate into Russian. R is a plain project with no platform names. The
 * second test shows that changing ManagedEnvironments clears the cache behind the storage and that
 * the provider then builds a new one.
 */
package com.e1c.langtool.v8.dt.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider.DictionaryStorage;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.v8.dt.TestProjects;
import com.e1c.langtool.v8.dt.internal.DtPlugin;

/**
 * The platform-name storage that the storage manager answers for a project.
 */
@SuppressWarnings("nls")
public class ContextDefStorageTest
{
    /**
     * Projects are shared by both tests: imported once before the class and deleted once after it.
     */
    private static IProject p;
    /**
     * A second copy of the P sample, imported under the name PE, with its script variant changed
     * to English.
     */
    private static IProject english;
    /**
     * The R sample, whose platform storage is expected to answer with empty strings.
     */
    private static IProject plain;

    @BeforeClass
    public static void importProjects() throws Exception
    {
        p = TestProjects.importProject("P", "P");
        english = TestProjects.importProject("P", "PE");
        plain = TestProjects.importProject("R", "R");
        String mdo = "src/Configuration/Configuration.mdo";
        // Reads the copied Configuration.mdo from disk and writes it back with only the script
        // variant changed from Russian to English.
        TestProjects.write(english, mdo, Files.readString(english.getFile(mdo).getLocation().toFile().toPath())
            .replace("scriptVariant=\"Russian\"", "scriptVariant=\"English\""));
    }

    @AfterClass
    public static void deleteProjects() throws Exception
    {
        TestProjects.delete(plain);
        TestProjects.delete(english);
        TestProjects.delete(p);
    }

    @Test
    public void platformNamesAreTranslatedIntoTheOtherScriptLanguage() throws Exception
    {
        DictionaryStorage storage = platform(p);
        TranslateLanguage en = TestProjects.language(p, "en");
        TranslateLanguage ru = TestProjects.language(p, "ru");
        // Platform names in a Russian-script project translate into English.
        assertEquals("String", storage.getTranslation(name(p, "Строка"), en));
        assertEquals("BalanceAndTurnovers", storage.getTranslation(name(p, "ОстаткиИОбороты"), en));
        // Asking for the project's own script language gives an empty string.
        assertEquals("", storage.getTranslation(name(p, "Строка"), ru));
        TranslationKey synonym = TestProjects.configurationKey(p, "Synonym", "Строка");
        // A Synonym key gets no answer even though its text is a platform name; only Name keys are
        // translated.
        assertEquals("", storage.getTranslation(synonym, en));

        // True when String is the English translation of a name other than the given key, here
        // Число, or when no key is given.
        assertTrue(storage.hasKeyForValue("String", en, name(p, "Число")));
        assertTrue(storage.hasKeyForValue("String", en, null));
        // False when the given key, Строка, is the one whose translation String is; a synonym key
        // also gives false.
        assertFalse(storage.hasKeyForValue("String", en, name(p, "Строка")));
        assertFalse(storage.hasKeyForValue("String", en, synonym));

        // In the English-script copy the direction is reversed: String translates into Russian as
        // Строка.
        assertEquals("Строка", platform(english).getTranslation(name(english, "String"), ru));
        // a project that is not a V8 one has no platform names
        assertEquals("", platform(plain).getTranslation(name(english, "String"), ru));
    }

    @Test
    public void managedEnvironmentsChangeRebuildsTheDictionary() throws Exception
    {
        // Taken from the plug-in's injector, so it is the same provider the storage uses.
        ContextDefDtCacheProvider caches =
            DtPlugin.getDefault().getInjector().getInstance(ContextDefDtCacheProvider.class);
        TranslateLanguage en = TestProjects.language(p, "en");
        assertEquals("String", platform(p).getTranslation(name(p, "Строка"), en));
        ContextDefCache before = caches.getCache(p);
        // The cache's two-argument form excludes the source value Число in place of a key.
        assertTrue(before.hasKeyForValue("String", "Число"));

        // Changing a ManagedEnvironments preference of P clears the cache's translations at once.
        new ProjectScope(p).getNode("ManagedEnvironments").put("ThinClient", "true");
        assertNull(before.translations);
        // initialized again, on other names: the values are looked up among the new ones
        before.initialize(english);
        assertTrue(before.hasKeyForValue("Строка", "Число"));
        assertEquals("String", platform(p).getTranslation(name(p, "Строка"), en));
        // The provider builds a new cache for P instead of returning the old object.
        assertNotSame(before, caches.getCache(p));
    }

    private static DictionaryStorage platform(IProject project) throws InterruptedException
    {
        // The cast holds because the platform storage is a dictionary storage.
        return (DictionaryStorage)TestProjects.service(ITranslationStorageManager.class)
            .getStorage(project, new StorageID("com.e1c.langtool.v8.dt.storage", "platform"));
    }

    private static TranslationKey name(IProject project, String value) throws InterruptedException
    {
        // A Name key of the configuration with the given source text.
        return TestProjects.configurationKey(project, "Name", value);
    }
}
