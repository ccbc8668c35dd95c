/*
 * Checks whether a workspace project is a V8 configuration, extension or external-objects project,
 * then fills in its translation storage settings. A model with no read storages, no edit storages
 * and no edit rules gets a fixed default layout of context and dictionary storages plus two edit
 * rules; any other model is treated as an older layout and migrated. Migration walks the read list
 * once and replaces each recognized legacy id, in the same position, with newly created storages.
 * When that legacy id was being edited, it also adds matching edit rules. Private factory methods
 * build each storage or rule with its id, format, file location and feature filter.
 */
package com.e1c.langtool.v8.dt.storage;

import com.e1c.langtool.storage.IProjectStorageSettingsConfigurator;
import com.e1c.langtool.storage.model.ContextStorageSettings;
import com.e1c.langtool.storage.model.DictionaryStorageSettings;
import com.e1c.langtool.storage.model.FeatureSettingsFilter;
import com.e1c.langtool.storage.model.ProjectStorageSettings;
import com.e1c.langtool.storage.model.RuleSettings;
import com.e1c.langtool.storage.model.StorageIdList;
import com.e1c.langtool.v8.dt.internal.DtPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Configurator of new project-specific storages for general V8 project
 */
public class V8ProjectStorageConfigurator
    implements IProjectStorageSettingsConfigurator
{

    /**
     * These are the legacy storage ids that migrateOldSettings recognizes. COMMON_COMMON also
     * starts with COMMON_PREFIX, so the switch must catch it first; otherwise the prefix branch
     * would treat it as segment "common".
     */
    private static final String COMMON_COMMON = "com.e1c.langtool.v8.dt.resourcestorage.common:common"; //$NON-NLS-1$
    private static final String COMMON_PREFIX = "com.e1c.langtool.v8.dt.resourcestorage.common:"; //$NON-NLS-1$
    private static final String CONTEXT_TRANS = "com.e1c.langtool.v8.dt.resourcestorage.context:trans"; //$NON-NLS-1$
    private static final String COMPOSITE_TRANS = "com.e1c.langtool.v8.dt.resourcestorage.composite:trans"; //$NON-NLS-1$

    /**
     * Extensions applied to the generated storages; a storage that never calls setFileExtension
     * keeps whatever default its settings class supplies.
     */
    private static final String FILE_EXTENSION_INTERFACE = "lstr"; //$NON-NLS-1$
    private static final String FILE_EXTENSION_INTERFACE_NSTR = "nstr"; //$NON-NLS-1$
    private static final String FILE_EXTENSION_DICT_INTERFACE = "lsdict"; //$NON-NLS-1$
    private static final String FILE_EXTENSION_MODEL = "trans"; //$NON-NLS-1$
    private static final String FILE_EXTENSION_REGEX = "yml"; //$NON-NLS-1$

    /**
     * Relative base folder for dictionary files; appending a name gives the file path, e.g.
     * "common" gives src/common.
     */
    private static final IPath PATH_SRC = new Path("src"); //$NON-NLS-1$

    @Override
    public boolean canConfigure(IProject project)
    {
        try
        {
            // Any one of the three natures is enough, but only for an accessible project, since
            // hasNature throws CoreException for a closed or missing project; such an exception is
            // logged and the answer is false.
            if (project.isAccessible() && (project.hasNature("com._1c.g5.v8.dt.core.V8ConfigurationNature") //$NON-NLS-1$
                || project.hasNature("com._1c.g5.v8.dt.core.V8ExtensionNature") //$NON-NLS-1$
                || project.hasNature("com._1c.g5.v8.dt.core.V8ExternalObjectsNature"))) //$NON-NLS-1$
            {
                return true;
            }
        }
        catch (CoreException e)
        {
            DtPlugin.logError(e);
        }

        return false;
    }

    @Override
    public void configureNewSettings(IProject project, ProjectStorageSettings storageSettings)
    {
        // Only a completely empty model counts as new; a single read storage, edit storage or edit
        // rule sends the project through migration instead.
        if (storageSettings.getRead().isEmpty() && storageSettings.getEdit().getStorages().isEmpty()
            && storageSettings.getEdit().getRules().isEmpty())
        {
            configureNew(storageSettings);
        }
        else
        {
            migrateOldSettings(project, storageSettings);
        }
    }

    /**
     * Creates new storages for fresh project
     * 
     * @param storageSettings current Storage model
     */
    private void configureNew(ProjectStorageSettings storageSettings)
    {
        // prefer-context rule
        RuleSettings preferContexRule = new RuleSettings();
        // Rule keyed on prefercontext=true; it receives the interface and model context storages
        // below, in that order.
        preferContexRule.setId("prefer-context"); //$NON-NLS-1$
        preferContexRule.getWhen().put("prefercontext", Boolean.TRUE.toString()); //$NON-NLS-1$
        storageSettings.getEdit().addRule(preferContexRule);

        // context-interface
        ContextStorageSettings interfaceContextSettings = createContextInterface();
        storageSettings.addContext(interfaceContextSettings);
        // The read order comes out as interface context, model context, common-camelcase, common,
        // common-interface, the order in which the storages are appended.
        storageSettings.getRead().add(interfaceContextSettings.getStorageId());
        // to "prefer-context" rule
        preferContexRule.getStorages().add(interfaceContextSettings.getStorageId());

        // context-model
        ContextStorageSettings modelContextSettings = createContextModel();
        storageSettings.addContext(modelContextSettings);
        storageSettings.getRead().add(modelContextSettings.getStorageId());
        // to "prefer-context" rule
        preferContexRule.getStorages().add(modelContextSettings.getStorageId());

        // Rule with no condition; it collects the three dictionaries in the order
        // common-camelcase, common, common-interface.
        RuleSettings otherRule = new RuleSettings();
        otherRule.setId("other"); //$NON-NLS-1$
        storageSettings.getEdit().addRule(otherRule);

        // common-camelcase
        DictionaryStorageSettings dictionarySettings = new DictionaryStorageSettings("common-camelcase"); //$NON-NLS-1$
        dictionarySettings
            .setPresentation(Messages.V8ProjectStorageConfigurator_Model_common_CamelCase_idenitfiers);
        dictionarySettings.setFormat("dict"); //$NON-NLS-1$
        // The path comes from the id, giving src/common-camelcase; no file extension is set here,
        // unlike the interface dictionary.
        dictionarySettings.setFilePath(PATH_SRC.append(dictionarySettings.getId()).toString());
        // model and camelcase only
        dictionarySettings.setFeatureFilter(Map.of("model", FeatureSettingsFilter.ONLY, //$NON-NLS-1$
            "camelcase", FeatureSettingsFilter.ONLY)); //$NON-NLS-1$
        storageSettings.addDictionary(dictionarySettings);
        storageSettings.getRead().add(dictionarySettings.getStorageId());
        // to "other" rule
        otherRule.getStorages().add(dictionarySettings.getStorageId());

        // common (model, excluding camelcase)
        dictionarySettings = new DictionaryStorageSettings("common"); //$NON-NLS-1$
        dictionarySettings.setPresentation(
            Messages.V8ProjectStorageConfigurator_Model_common_non_CamelCase_translations);
        dictionarySettings.setFormat("dict"); //$NON-NLS-1$
        // This resolves to src/common, the same path as common-interface; the two differ only in
        // that common-interface sets the lsdict extension.
        dictionarySettings.setFilePath(PATH_SRC.append(dictionarySettings.getId()).toString());
        // model and not camelcase
        dictionarySettings.setFeatureFilter(Map.of("model", FeatureSettingsFilter.ONLY, //$NON-NLS-1$
            "camelcase", FeatureSettingsFilter.NONE)); //$NON-NLS-1$
        storageSettings.addDictionary(dictionarySettings);
        storageSettings.getRead().add(dictionarySettings.getStorageId());
        // to "other" rule
        otherRule.getStorages().add(dictionarySettings.getStorageId());

        // common-interface
        dictionarySettings = createCommonInterface();
        storageSettings.addDictionary(dictionarySettings);
        storageSettings.getRead().add(dictionarySettings.getStorageId());
        // to "other" rule
        otherRule.getStorages().add(dictionarySettings.getStorageId());
    }

    /**
     * Builds the project-wide interface dictionary at src/common with the lsdict extension; both
     * fresh setup and migration of the common and composite legacy storages use it.
     */
    private DictionaryStorageSettings createCommonInterface()
    {
        DictionaryStorageSettings settings = new DictionaryStorageSettings("common-interface"); //$NON-NLS-1$
        settings.setPresentation(Messages.V8ProjectStorageConfigurator_Interface_common_translations);
        settings.setFormat("dict"); //$NON-NLS-1$
        settings.setFileExtension(FILE_EXTENSION_DICT_INTERFACE);
        settings.setFilePath(PATH_SRC.append("common").toString()); //$NON-NLS-1$
        settings.setFeatureFilter(Map.of("interface", FeatureSettingsFilter.ONLY)); //$NON-NLS-1$
        return settings;
    }

    /**
     * Segment variant: for segment "ru" the id is "interface-ru" and the file path is src/ru, and
     * the presentation text is formatted with the segment.
     */
    private DictionaryStorageSettings createCommonInterface(String segment)
    {
        DictionaryStorageSettings settings = new DictionaryStorageSettings("interface-" + segment); //$NON-NLS-1$
        settings.setPresentation(MessageFormat.format(
            Messages.V8ProjectStorageConfigurator_Interface_common_translations__S, segment));
        settings.setFormat("dict"); //$NON-NLS-1$
        settings.setFileExtension(FILE_EXTENSION_DICT_INTERFACE);
        settings.setFilePath(PATH_SRC.append(segment).toString());
        settings.setFeatureFilter(Map.of("interface", FeatureSettingsFilter.ONLY)); //$NON-NLS-1$
        return settings;
    }

    /**
     * Model dictionary for migrated projects; it shares src/common with the interface dictionary
     * but keeps the default extension and filters on model alone, without the camelcase split used
     * in a fresh setup.
     */
    private DictionaryStorageSettings createCommonModelLegacy()
    {
        DictionaryStorageSettings settings = new DictionaryStorageSettings("common-legacy"); //$NON-NLS-1$
        settings.setPresentation(Messages.V8ProjectStorageConfigurator_Model_common_translations);
        settings.setFormat("dict"); //$NON-NLS-1$
        settings.setFilePath(PATH_SRC.append("common").toString()); //$NON-NLS-1$
        settings.setFeatureFilter(Map.of("model", FeatureSettingsFilter.ONLY)); //$NON-NLS-1$
        return settings;
    }

    /**
     * For segment "ru" this yields id "model-ru" at src/ru, the same path as interface-ru.
     */
    private DictionaryStorageSettings createCommonModelLegacy(String segment)
    {
        DictionaryStorageSettings settings = new DictionaryStorageSettings("model-" + segment); //$NON-NLS-1$
        settings.setPresentation(MessageFormat
            .format(Messages.V8ProjectStorageConfigurator_Model_common_translations__S, segment));
        settings.setFormat("dict"); //$NON-NLS-1$
        settings.setFilePath(PATH_SRC.append(segment).toString());
        settings.setFeatureFilter(Map.of("model", FeatureSettingsFilter.ONLY)); //$NON-NLS-1$
        return settings;
    }

    /**
     * Read-only dictionary in dict-regex format; for segment "ru" the id is "regex-ru", the path
     * src/ru_regex and the extension yml. Migration adds it only to the read order, never to edit
     * storages or rules.
     */
    private DictionaryStorageSettings createCommonRegeEx(String segment)
    {
        DictionaryStorageSettings settings = new DictionaryStorageSettings("regex-" + segment); //$NON-NLS-1$
        settings.setPresentation(
            MessageFormat.format(Messages.V8ProjectStorageConfigurator_Smart_RegEx_translations__S, segment));
        settings.setFormat("dict-regex"); //$NON-NLS-1$
        settings.setFileExtension(FILE_EXTENSION_REGEX);
        settings.setFilePath(PATH_SRC.append(segment + "_regex").toString()); //$NON-NLS-1$
        settings.setReadOnly(true);
        return settings;
    }

    /**
     * Context storage for model translations in properties format with the trans extension; unlike
     * the dictionaries, it gets no file path.
     */
    private ContextStorageSettings createContextModel()
    {
        ContextStorageSettings settings = new ContextStorageSettings("model"); //$NON-NLS-1$
        settings.setPresentation(Messages.V8ProjectStorageConfigurator_Model_context_translations);
        settings.setFormat("properties"); //$NON-NLS-1$
        settings.setFileExtension(FILE_EXTENSION_MODEL);
        settings.setFeatureFilter(Map.of("model", FeatureSettingsFilter.ONLY)); //$NON-NLS-1$
        return settings;
    }

    /**
     * Matches createContextModel apart from its id and the replace_file_name=mdo setting, which
     * only the two mdo-legacy context storages carry.
     */
    private ContextStorageSettings createContextModelMdoLegacy()
    {
        ContextStorageSettings settings = new ContextStorageSettings("model-mdo-legacy"); //$NON-NLS-1$
        settings.setPresentation(Messages.V8ProjectStorageConfigurator_Model_context_Metadata_translations);
        settings.setFormat("properties"); //$NON-NLS-1$
        settings.setFileExtension(FILE_EXTENSION_MODEL);
        settings.setFeatureFilter(Map.of("model", FeatureSettingsFilter.ONLY)); //$NON-NLS-1$
        settings.setSettings(Map.of("replace_file_name", "mdo")); //$NON-NLS-1$ //$NON-NLS-2$
        return settings;
    }

    private ContextStorageSettings createContextInterface()
    {
        ContextStorageSettings settings = new ContextStorageSettings("interface"); //$NON-NLS-1$
        settings.setPresentation(Messages.V8ProjectStorageConfigurator_Interface_context_translations);
        settings.setFormat("properties"); //$NON-NLS-1$
        settings.setFileExtension(FILE_EXTENSION_INTERFACE);
        settings.setFeatureFilter(Map.of("interface", FeatureSettingsFilter.ONLY)); //$NON-NLS-1$
        return settings;
    }

    private ContextStorageSettings createContextInterfaceMdoLegacy()
    {
        ContextStorageSettings settings = new ContextStorageSettings("interface-mdo-legacy"); //$NON-NLS-1$
        settings.setPresentation(Messages.V8ProjectStorageConfigurator_Interface_context_Metadata_translations);
        settings.setFormat("properties"); //$NON-NLS-1$
        settings.setFileExtension(FILE_EXTENSION_INTERFACE);
        settings.setFeatureFilter(Map.of("interface", FeatureSettingsFilter.ONLY)); //$NON-NLS-1$
        settings.setSettings(Map.of("replace_file_name", "mdo")); //$NON-NLS-1$ //$NON-NLS-2$
        return settings;
    }

    /**
     * Interface context storage that uses the nstr extension instead of lstr; migration pairs it
     * with the module-nstr rule.
     */
    private ContextStorageSettings createContextInterfaceBslLegacy()
    {
        ContextStorageSettings settings = new ContextStorageSettings("interface-bsl-legacy"); //$NON-NLS-1$
        settings.setPresentation(Messages.V8ProjectStorageConfigurator_Interface_context_module_Nstr_translations);
        settings.setFormat("properties"); //$NON-NLS-1$
        settings.setFileExtension(FILE_EXTENSION_INTERFACE_NSTR);
        settings.setFeatureFilter(Map.of("interface", FeatureSettingsFilter.ONLY)); //$NON-NLS-1$
        return settings;
    }

    private RuleSettings createModuleNstrRule()
    {
        RuleSettings rule = new RuleSettings();
        rule.setId("module-nstr"); //$NON-NLS-1$
        // The pattern requires .bsl at the very end, so e.g. "Module.bsl.bak" does not match.
        rule.getWhen().put("resource_path_regex", ".*\\.bsl$"); //$NON-NLS-1$ //$NON-NLS-2$
        return rule;
    }

    private RuleSettings createMdoContextRule()
    {
        RuleSettings rule = new RuleSettings();
        rule.setId("mdo"); //$NON-NLS-1$
        rule.getWhen().put("resource_path_regex", ".*\\.mdo$"); //$NON-NLS-1$ //$NON-NLS-2$
        return rule;
    }

    private RuleSettings createOtherRule()
    {
        RuleSettings rule = new RuleSettings();
        rule.setId("other"); //$NON-NLS-1$
        return rule;
    }

    /**
     * Combines both conditions: prefercontext=true and a resource path ending in .mdo.
     */
    private RuleSettings createPreferContextMdoContextRule()
    {
        RuleSettings rule = new RuleSettings();
        rule.setId("prefercontext-mdo"); //$NON-NLS-1$
        rule.getWhen().put("prefercontext", Boolean.TRUE.toString()); //$NON-NLS-1$
        rule.getWhen().put("resource_path_regex", ".*\\.mdo$"); //$NON-NLS-1$ //$NON-NLS-2$
        return rule;
    }

    private RuleSettings createPreferContextOtherRule()
    {
        RuleSettings rule = new RuleSettings();
        rule.setId("prefercontext-other"); //$NON-NLS-1$
        rule.getWhen().put("prefercontext", Boolean.TRUE.toString()); //$NON-NLS-1$
        return rule;
    }

    /*
     * Transforms old project settings to new ones.
     */
    private void migrateOldSettings(IProject project, ProjectStorageSettings storageSettings)
    {
        // The three flags are read before the edit list is cleared, because the cases below use
        // them to decide whether to create edit rules.
        boolean editContext = storageSettings.getEdit().getStorages().contains(CONTEXT_TRANS);
        boolean editCommon = storageSettings.getEdit().getStorages().contains(COMMON_COMMON);
        boolean editComposite = storageSettings.getEdit().getStorages().contains(COMPOSITE_TRANS);

        if (editContext || editCommon || editComposite)
        {
            // Clear "Edit" settings
            storageSettings.getEdit().getStorages().clear();
            storageSettings.getEdit().setRules(new ArrayList<>());
        }

        // The read list is rebuilt with each legacy id replaced in place by its new storages,
        // while other ids are copied through; e.g. [X, COMMON_COMMON, Y] becomes [X,
        // common-interface, common-legacy, regex-common, Y] by storage id.
        StorageIdList newReadOrder = new StorageIdList();
        for (String id : storageSettings.getRead())
        {
            switch (id)
            {
                case COMMON_COMMON: {
                    DictionaryStorageSettings settings1 = createCommonInterface();
                    storageSettings.addDictionary(settings1);
                    newReadOrder.add(settings1.getStorageId());

                    DictionaryStorageSettings settings2 = createCommonModelLegacy();
                    storageSettings.addDictionary(settings2);
                    newReadOrder.add(settings2.getStorageId());

                    DictionaryStorageSettings settings3 = createCommonRegeEx("common"); //$NON-NLS-1$
                    storageSettings.addDictionary(settings3);
                    newReadOrder.add(settings3.getStorageId());

                    if (editCommon)
                    {
                        // The regex dictionary is read-only, so only the interface and model
                        // dictionaries take the legacy id's place in the edit list.
                        storageSettings.getEdit().getStorages().add(settings1.getStorageId());
                        storageSettings.getEdit().getStorages().add(settings2.getStorageId());
                    }
                    // The legacy storage definition is removed, and continue skips the
                    // pass-through add at the end of the loop, so the old id also leaves the read
                    // list.
                    storageSettings.getStorages().remove(id);
                    continue;
                }
                case CONTEXT_TRANS: {
                    ContextStorageSettings settings1 = createContextInterface();
                    storageSettings.addContext(settings1);
                    newReadOrder.add(settings1.getStorageId());

                    ContextStorageSettings settings2 = createContextModel();
                    storageSettings.addContext(settings2);
                    newReadOrder.add(settings2.getStorageId());

                    ContextStorageSettings settings3 = createContextInterfaceMdoLegacy();
                    storageSettings.addContext(settings3);
                    newReadOrder.add(settings3.getStorageId());

                    ContextStorageSettings settings4 = createContextModelMdoLegacy();
                    storageSettings.addContext(settings4);
                    newReadOrder.add(settings4.getStorageId());

                    if (editContext)
                    {
                        // With editing on, rules are added in the order mdo, module-nstr, other.
                        // The mdo rule holds both mdo-legacy storages, and the condition-free rule
                        // comes last.
                        RuleSettings rule = createMdoContextRule();
                        rule.getStorages().add(settings3.getStorageId());
                        rule.getStorages().add(settings4.getStorageId());
                        storageSettings.getEdit().addRule(rule);
                    }

                    ContextStorageSettings settings5 = createContextInterfaceBslLegacy();
                    storageSettings.addContext(settings5);
                    newReadOrder.add(settings5.getStorageId());

                    if (editContext)
                    {
                        // Module rule
                        RuleSettings rule = createModuleNstrRule();
                        rule.getStorages().add(settings5.getStorageId());
                        storageSettings.getEdit().addRule(rule);

                        // Other rule
                        RuleSettings rule2 = createOtherRule();
                        rule2.getStorages().add(settings1.getStorageId());
                        rule2.getStorages().add(settings2.getStorageId());
                        storageSettings.getEdit().addRule(rule2);
                    }

                    storageSettings.getStorages().remove(id);
                    continue;
                }
                // The composite id expands to the context case's five context storages followed by
                // the common case's three dictionaries, in the same relative order.
                case COMPOSITE_TRANS: {
                    ContextStorageSettings settings1 = createContextInterface();
                    storageSettings.addContext(settings1);
                    newReadOrder.add(settings1.getStorageId());

                    ContextStorageSettings settings2 = createContextModel();
                    storageSettings.addContext(settings2);
                    newReadOrder.add(settings2.getStorageId());

                    ContextStorageSettings settings3 = createContextInterfaceMdoLegacy();
                    storageSettings.addContext(settings3);
                    newReadOrder.add(settings3.getStorageId());

                    ContextStorageSettings settings4 = createContextModelMdoLegacy();
                    storageSettings.addContext(settings4);
                    newReadOrder.add(settings4.getStorageId());

                    if (editComposite)
                    {
                        // prefercontext-mdo gets both mdo-legacy storages, while the plain mdo
                        // rule gets only interface-mdo-legacy.
                        RuleSettings mdoContextRule = createPreferContextMdoContextRule();
                        storageSettings.getEdit().addRule(mdoContextRule);
                        mdoContextRule.getStorages().add(settings3.getStorageId());
                        mdoContextRule.getStorages().add(settings4.getStorageId());

                        RuleSettings rule = createMdoContextRule();
                        rule.getStorages().add(settings3.getStorageId());
                        storageSettings.getEdit().addRule(rule);
                    }

                    ContextStorageSettings settings5 = createContextInterfaceBslLegacy();
                    storageSettings.addContext(settings5);
                    newReadOrder.add(settings5.getStorageId());

                    DictionaryStorageSettings settings6 = createCommonInterface();
                    storageSettings.addDictionary(settings6);
                    newReadOrder.add(settings6.getStorageId());

                    DictionaryStorageSettings settings7 = createCommonModelLegacy();
                    storageSettings.addDictionary(settings7);
                    newReadOrder.add(settings7.getStorageId());

                    DictionaryStorageSettings settings8 = createCommonRegeEx("common"); //$NON-NLS-1$
                    storageSettings.addDictionary(settings8);
                    newReadOrder.add(settings8.getStorageId());

                    if (editComposite)
                    {
                        // Module rule
                        RuleSettings rule = createModuleNstrRule();
                        rule.getStorages().add(settings5.getStorageId());
                        storageSettings.getEdit().addRule(rule);

                        // Other-context rule
                        RuleSettings otherContextRule = createPreferContextOtherRule();
                        storageSettings.getEdit().addRule(otherContextRule);
                        otherContextRule.getStorages().add(settings1.getStorageId());
                        otherContextRule.getStorages().add(settings2.getStorageId());

                        // Other rule
                        RuleSettings rule2 = createOtherRule();
                        rule2.getStorages().add(settings7.getStorageId());
                        rule2.getStorages().add(settings6.getStorageId());
                        storageSettings.getEdit().addRule(rule2);
                    }

                    storageSettings.getStorages().remove(id);
                    continue;
                }
                default:
                    break;
            }

            // Segment-specific common storages
            if (id != null && id.startsWith(COMMON_PREFIX))
            {
                // For id "com.e1c.langtool.v8.dt.resourcestorage.common:ru" the segment is "ru",
                // which yields interface-ru, model-ru and regex-ru.
                String segment = id.substring(COMMON_PREFIX.length());

                DictionaryStorageSettings settings1 = createCommonInterface(segment);
                storageSettings.addDictionary(settings1);
                newReadOrder.add(settings1.getStorageId());

                DictionaryStorageSettings settings2 = createCommonModelLegacy(segment);
                storageSettings.addDictionary(settings2);
                newReadOrder.add(settings2.getStorageId());

                DictionaryStorageSettings settings3 = createCommonRegeEx(segment);
                storageSettings.addDictionary(settings3);
                newReadOrder.add(settings3.getStorageId());

                // The legacy id is swapped for the interface and model dictionaries only if it is
                // still in the edit list; if the edit list was cleared above, this check finds
                // nothing.
                if (storageSettings.getEdit().getStorages().contains(id))
                {
                    storageSettings.getEdit().getStorages().remove(id);
                    storageSettings.getEdit().getStorages().add(settings1.getStorageId());
                    storageSettings.getEdit().getStorages().add(settings2.getStorageId());
                }
                storageSettings.getStorages().remove(id);
                continue;
            }

            // Any id that is not recognized keeps its place in the read order.
            newReadOrder.add(id);
        }
        // The read list is replaced only after the loop, so the iteration runs over the original
        // list throughout.
        storageSettings.setRead(newReadOrder);
    }

}
