/*
 * Tests the storage settings that the storage settings manager returns through
 * V8ProjectStorageConfigurator. A new V8 project gets five read storages and two edit rules, and
 * gets them again after the settings file is written back unchanged. A settings file that uses the
 * old resourcestorage ids is rewritten to the new ids on first use. A plain project gets empty
 * settings and no settings file. Lists are compared whole, so the order of read storages and of
 * rules is part of what is checked.
 */
package com.e1c.langtool.v8.dt.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.storage.model.DictionaryStorageSettings;
import com.e1c.langtool.storage.model.ProjectStorageSettings;
import com.e1c.langtool.v8.dt.TestProjects;

/**
 * The storage settings the settings manager gets from V8ProjectStorageConfigurator.
 */
@SuppressWarnings("nls")
public class V8ProjectStorageConfiguratorTest
{
    /**
     * Prefix of context storage ids.
     */
    private static final String C = "com.e1c.langtool.storage.context:";
    /**
     * Prefix of dictionary storage ids.
     */
    private static final String D = "com.e1c.langtool.storage.dictionary:";
    /**
     * Project-relative settings file that the manager reads and, for old settings, rewrites.
     */
    private static final String FILE = ".settings/storages.properties";

    @Test
    public void newV8ProjectGetsTheDefaultLayoutThatSurvivesReRead() throws Exception
    {
        IProject project = TestProjects.importProject("P", "P");
        try
        {
            IStorageSettingsManager manager = TestProjects.service(IStorageSettingsManager.class);
            ProjectStorageSettings settings = manager.getProjectSettings(project);
            // The five read storages in the expected order: two context storages, then three
            // dictionaries.
            List<String> read =
                List.of(C + "interface", C + "model", D + "common-camelcase", D + "common", D + "common-interface");
            assertEquals(read, settings.getRead());
            assertEquals(Set.copyOf(read), settings.getStorages().keySet());
            // prefer-context applies when prefercontext is true and covers read items 0 to 1; the
            // other rule covers items 2 to 4.
            List<Object> rules = List.of(List.of("prefer-context", Map.of("prefercontext", "true"), read.subList(0, 2)),
                List.of("other", Map.of(), read.subList(2, 5)));
            assertEquals(rules, rules(settings));

            // the same text written again: the manager reads the file anew
            TestProjects.write(project, FILE, Files.readString(path(project)));
            ProjectStorageSettings reread = manager.getProjectSettings(project);
            assertNotSame(settings, reread);
            assertEquals(read, reread.getRead());
            assertEquals(rules, rules(reread));
            // The common-interface dictionary has format dict, extension lsdict, an interface-only
            // feature filter and path src/common.
            assertEquals("[Interface common translations, dict, lsdict, {interface=ONLY}, src/common]",
                describe(reread, D + "common-interface"));
            // The read ids keep the list order, so index 3 is the common dictionary.
            assertEquals(StorageID.parse(D + "common"), manager.getReadStorageIds(project).get(3));
        }
        finally
        {
            TestProjects.delete(project);
        }
    }

    @Test
    public void oldSettingsAreMigratedOnFirstUseAndPlainProjectsGetNone() throws Exception
    {
        IProject project = TestProjects.importProject("P", "PL");
        IProject plain = TestProjects.importProject("R", "R");
        try
        {
            String old = "com.e1c.langtool.v8.dt.resourcestorage.";
            // Old settings read three old storages, two of them common ones named common and
            // trade, and edit one context storage.
            TestProjects.write(project, FILE, "read=" + old + "context:trans," + old + "common:common," + old
                + "common:trade\nedit=" + old + "context:trans\n");
            IStorageSettingsManager manager = TestProjects.service(IStorageSettingsManager.class);
            ProjectStorageSettings settings = manager.getProjectSettings(project);
            // The three old storages become eleven new ones, including separate mdo and bsl legacy
            // context storages and a set of trade dictionaries.
            List<String> read = List.of(C + "interface", C + "model", C + "interface-mdo-legacy",
                C + "model-mdo-legacy", C + "interface-bsl-legacy", D + "common-interface", D + "common-legacy",
                D + "regex-common", D + "interface-trade", D + "model-trade", D + "regex-trade");
            assertEquals(read, settings.getRead());
            // The migrated edit settings list no storages directly; editing goes through the rules
            // below.
            assertTrue(settings.getEdit().getStorages().isEmpty());
            // Rules are matched by resource path: .mdo files use read items 2 to 3, .bsl files
            // item 4, and the rest items 0 to 1.
            assertEquals(List.of(List.of("mdo", Map.of("resource_path_regex", ".*\\.mdo$"), read.subList(2, 4)),
                List.of("module-nstr", Map.of("resource_path_regex", ".*\\.bsl$"), read.subList(4, 5)),
                List.of("other", Map.of(), read.subList(0, 2))), rules(settings));
            // The file on disk was rewritten, since it no longer contains any old id.
            assertFalse(Files.readString(path(project)).contains(old));

            ProjectStorageSettings none = manager.getProjectSettings(plain);
            // A plain project gets no read storages, no storages and no edit rules.
            assertTrue(none.getRead().isEmpty() && none.getStorages().isEmpty() && none.getEdit().getRules().isEmpty());
            // Asking for a plain project's settings creates no file.
            assertFalse(plain.getFile(FILE).exists());
        }
        finally
        {
            TestProjects.delete(plain);
            TestProjects.delete(project);
        }
    }

    private static Path path(IProject project)
    {
        // File-system path of the settings file, so it can be read with java.nio.
        return project.getFile(FILE).getLocation().toFile().toPath();
    }

    private static List<Object> rules(ProjectStorageSettings settings)
    {
        // Each rule becomes a list of id, condition map and storages, so it compares equal to the
        // expected List.of values.
        return settings.getEdit().getRules().stream()
            .map(rule -> List.of(rule.getId(), rule.getWhen(), rule.getStorages()))
            .collect(Collectors.toList());
    }

    private static String describe(ProjectStorageSettings settings, String id)
    {
        // The cast holds because the id passed names a dictionary storage.
        DictionaryStorageSettings storage = (DictionaryStorageSettings)settings.getStorages().get(id);
        // toString of the list gives the bracketed, comma-separated form the test expects.
        return List.of(storage.getPresentation(), storage.getFormat(), storage.getFileExtension(),
            storage.getFeatureFilter(), storage.getFilePath()).toString();
    }
}
