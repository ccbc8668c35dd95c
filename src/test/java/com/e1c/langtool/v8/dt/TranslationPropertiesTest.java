/*
 * Checks the per-project translation properties returned by the TranslationPreferences service:
 * they read flags from the project's prefs file, write each change back to that file, and pick up
 * edits made to the file outside the service. One project P is imported for the whole class and
 * shared by both tests, so prefs one test writes are still on disk when the other runs.
 */
package com.e1c.langtool.v8.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;

/**
 * The per-project translation settings in {@code .settings/com.e1c.langtool.v8.dt.prefs}.
 */
public class TranslationPropertiesTest
{
    /**
     * Relative to the project root; write() and read() both resolve it against the project's
     * location on disk.
     */
    private static final String PREFS = ".settings/com.e1c.langtool.v8.dt.prefs"; //$NON-NLS-1$

    private static IProject project;

    @BeforeClass
    public static void importProject() throws Exception
    {
        project = TestProjects.importProject("P", "P"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @AfterClass
    public static void deleteProject() throws Exception
    {
        TestProjects.delete(project);
    }

    @Test
    public void propertiesAreReadWrittenAndFollowOutsideChanges() throws Exception
    {
        // TestProjects.write refreshes the workspace and waits for the lifecycle jobs, so the
        // service already sees this content when it is asked below.
        TestProjects.write(project, PREFS,
            "eclipse.preferences.version=1\ntranslationProperties/fillEmptyHtmlTranslationFromSource=true\n"); //$NON-NLS-1$
        TranslationPreferences preferences = TestProjects.service(TranslationPreferences.class);
        TranslationProperties properties = preferences.getTranslationProperties(project);
        assertTrue(properties.fillEmptyHtmlTranslationFromSource());
        // The file does not contain contextDefStorageCheckBackTranslation, yet the flag reads
        // true, while the three other flags that are also absent read false.
        assertTrue(properties.isContextDefStorageCheckBackTranslation());
        assertFalse(properties.fillEmptyInterfaceTranslationFromSource() || properties.fillEmptyHelpTranslationFromSource()
            || properties.isEnablePersistentKeyMappingCache());

        properties.setFillEmptyHelpTranslationFromSource(true);
        // The setter is expected to persist the value straight away, so the file is read from disk
        // without any explicit save.
        assertTrue(read().contains("translationProperties/fillEmptyHelpTranslationFromSource=true")); //$NON-NLS-1$

        String flags = "eclipse.preferences.version=1\ntranslationProperties/contextDefStorageCheckBackTranslation=false\n"; //$NON-NLS-1$
        // Replaces the whole file, dropping both the HTML flag written above and the help flag the
        // setter stored.
        TestProjects.write(project, PREFS, flags);
        properties = preferences.getTranslationProperties(project);
        assertFalse(properties.isContextDefStorageCheckBackTranslation());
        // Both flags are false again, including the help flag set in code a few steps earlier,
        // because the outside content now wins.
        assertFalse(properties.fillEmptyHtmlTranslationFromSource() || properties.fillEmptyHelpTranslationFromSource());
    }

    @Test
    public void languageToFillEmptyTranslation() throws Exception
    {
        TranslationProperties properties = TestProjects.service(TranslationPreferences.class).getTranslationProperties(project);
        TranslateLanguage english = TestProjects.service(ITranslatingProjectManager.class).getProject(project)
            .getInterfaceLanguages().stream().filter(l -> "en".equals(l.getLanguageCode())).findFirst().get(); //$NON-NLS-1$

        // Insertion order is en then ru; the map goes from the language to fill to the language
        // whose text fills it.
        Map<String, String> mapping = new LinkedHashMap<>();
        mapping.put("en", "ru"); //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("ru", "en"); //$NON-NLS-1$ //$NON-NLS-2$
        properties.setLanguageToFillEmptyInterfaceTranslation(mapping);
        assertEquals("ru", properties.getLanguageToFillEmptyInterfaceTranslation(english).getLanguageCode()); //$NON-NLS-1$
        // Only the en entry is kept: the lookup for ru gives null, and the file is expected to
        // hold no fillEmptyInterface/ru key.
        assertNull(properties.getLanguageToFillEmptyInterfaceTranslation("ru")); //$NON-NLS-1$
        assertTrue(read().contains("translationProperties/fillEmptyInterface/en=ru")); //$NON-NLS-1$
        assertFalse(read().contains("fillEmptyInterface/ru=")); //$NON-NLS-1$

        // An empty map clears the stored mapping, so English has no fill language until the source
        // flag is set.
        properties.setLanguageToFillEmptyInterfaceTranslation(Map.of());
        assertNull(properties.getLanguageToFillEmptyInterfaceTranslation(english));
        properties.setFillEmptyInterfaceTranslationFromSource(true);
        // With no mapping but fillEmptyInterfaceTranslationFromSource on, the fill language for
        // English is expected to resolve to ru.
        assertEquals("ru", properties.getLanguageToFillEmptyInterfaceTranslation(english).getLanguageCode()); //$NON-NLS-1$
    }

    /**
     * Reads the file directly rather than through the service, so the assertions see what was
     * actually written to disk.
     */
    private static String read() throws Exception
    {
        return Files.readString(Paths.get(project.getLocation().toOSString(), PREFS));
    }
}
