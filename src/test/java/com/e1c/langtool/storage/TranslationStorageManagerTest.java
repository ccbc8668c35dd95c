package com.e1c.langtool.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.CommonFeatureSettings;
import com.e1c.langtool.storage.ITranslationStorageProvider.Storage;
import com.e1c.langtool.storage.model.StorageSettingsUtils;
import com.e1c.langtool.v8.dt.TestProjects;

/**
 * Translations written to a V8 project's dictionary storages are read back through the project's
 * translation reader, along its read order and its storages' feature filters.
 */
@SuppressWarnings("nls")
public class TranslationStorageManagerTest
{
    private static final String D = "com.e1c.langtool.storage.dictionary:";

    @Test
    public void dictionaryTranslationIsReadBackThroughTheReader() throws Exception
    {
        IProject project = TestProjects.importProject("P", "P");
        try
        {
            ITranslationStorageManager manager = TestProjects.service(ITranslationStorageManager.class);
            TranslateLanguage en = TestProjects.language(project, "en");
            IProjectTranslationReader reader = manager.getTranslationReader(project);
            ContextTranslationKey synonym = TestProjects.configurationKey(project, "Synonym", "Товары на складе");
            manager.getStorage(project, D + "common-interface").setTranslation(synonym, en, "Goods in stock", true);
            assertEquals("Goods in stock", reader.getStoredTranslation(synonym, en));
            assertEquals("", reader.getStoredTranslation(synonym, en, Storage.Type.CONTEXT));
            assertTrue(Files.readString(project.getFile("src/common.en.lsdict").getLocation().toFile().toPath())
                .contains("=Goods in stock"));

            ContextTranslationKey name = TestProjects.configurationKey(project, "Name", "Товары");
            ContextTranslationKey model = new ContextTranslationKeyImpl(name.getFile(), name.getFeatureKey(),
                new CommonFeatureSettings.Builder().setFeature("Comment").build(), "Товары");
            Storage edit = manager.getStorage(project, StorageSettingsUtils.EDIT_DEFAULT_STORAGE_ID);
            assertEquals(D + "common-camelcase", edit.getId().toString());
            edit.setTranslation(name, en, "Goods", true);
            manager.getStorage(project, D + "common").setTranslation(model, en, "Wares", true);
            assertEquals("Goods", reader.getStoredTranslation(name, en));
            assertEquals("Wares", reader.getStoredTranslation(model, en));
            assertEquals("", reader.getStoredTranslation(TestProjects.configurationKey(project, "Synonym", "Товары"), en));
        }
        finally
        {
            TestProjects.delete(project);
        }
    }
}
