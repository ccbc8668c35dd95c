/*
 * Converts a project's storage settings between the ProjectStorageSettings model and the flat
 * Properties of its settings file, in both directions. read first sorts every numbered rule.N.*
 * and storage.N.* key into groups ordered by N. It then builds the read and edit lists, the rules,
 * and the context or dictionary storages from those groups. write walks the model the other way,
 * numbering rules and storages afresh from zero. It leaves out null values, false read-only flags
 * and empty lists, so absent keys read back as those same defaults.
 */
package com.e1c.langtool.storage;

import com.e1c.langtool.storage.model.AbstractStorageSettings;
import com.e1c.langtool.storage.model.ContextStorageSettings;
import com.e1c.langtool.storage.model.DictionaryStorageSettings;
import com.e1c.langtool.storage.model.FeatureSettingsFilter;
import com.e1c.langtool.storage.model.ProjectStorageSettings;
import com.e1c.langtool.storage.model.RuleSettings;
import com.e1c.langtool.storage.model.StorageIdList;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The form a project's storage settings take in the Java properties file
 * {@code .settings/storages.properties} of the project. Lists of storage ids are comma-separated:
 * <pre>
 * read=com.e1c.langtool.storage.context:interface,com.e1c.langtool.storage.dictionary:common
 * edit=com.e1c.langtool.storage.dictionary:common
 * rule.0.id=prefer-context
 * rule.0.when.prefercontext=true
 * rule.0.storages=com.e1c.langtool.storage.context:interface
 * storage.0.type=context                      (or dictionary)
 * storage.0.id=interface
 * storage.0.presentation=Interface context translations
 * storage.0.format=properties
 * storage.0.fileExtension=lstr
 * storage.0.filter.interface=ONLY              (ONLY or NONE per feature property)
 * storage.0.setting.replace_file_name=mdo      (context storages)
 * storage.1.filePath=src/common                (dictionary storages)
 * storage.1.readOnly=true                      (dictionary storages, when read-only)
 * </pre>
 * Rules and storages keep the order of their numbers.
 */
final class StorageSettingsFile
{

    private static final String READ = "read"; //$NON-NLS-1$
    private static final String EDIT = "edit"; //$NON-NLS-1$
    private static final String RULE = "rule"; //$NON-NLS-1$
    private static final String STORAGE = "storage"; //$NON-NLS-1$
    private static final String ID = "id"; //$NON-NLS-1$
    private static final String WHEN = "when."; //$NON-NLS-1$
    private static final String STORAGES = "storages"; //$NON-NLS-1$
    private static final String TYPE = "type"; //$NON-NLS-1$
    private static final String TYPE_CONTEXT = "context"; //$NON-NLS-1$
    private static final String TYPE_DICTIONARY = "dictionary"; //$NON-NLS-1$
    private static final String PRESENTATION = "presentation"; //$NON-NLS-1$
    private static final String FORMAT = "format"; //$NON-NLS-1$
    private static final String FILE_EXTENSION = "fileExtension"; //$NON-NLS-1$
    private static final String FILE_PATH = "filePath"; //$NON-NLS-1$
    private static final String READ_ONLY = "readOnly"; //$NON-NLS-1$
    private static final String FILTER = "filter."; //$NON-NLS-1$
    private static final String SETTING = "setting."; //$NON-NLS-1$

    /**
     * Splits a numbered key into kind, number and rest, e.g. storage.0.filter.interface gives
     * storage, 0 and filter.interface, since the rest may hold dots; read, edit and any other
     * unmatched key stay out of the groups.
     */
    private static final Pattern GROUP_KEY = Pattern.compile("(rule|storage)\\.(\\d+)\\.(.+)"); //$NON-NLS-1$

    private StorageSettingsFile()
    {
    }

    static ProjectStorageSettings read(Properties properties)
    {
        // TreeMaps keep the groups in numeric order of N, so rule.10 comes after rule.2, and
        // numbers need not be consecutive.
        Map<Integer, Map<String, String>> rules = new TreeMap<>();
        Map<Integer, Map<String, String>> storages = new TreeMap<>();
        // stringPropertyNames yields a set, so keys inside one group arrive in that set's order,
        // not file order, and withPrefix later keeps that order.
        for (String key : properties.stringPropertyNames())
        {
            Matcher matcher = GROUP_KEY.matcher(key);
            if (matcher.matches())
            {
                Map<Integer, Map<String, String>> groups = RULE.equals(matcher.group(1)) ? rules : storages;
                // Integer.valueOf merges rule.007 and rule.7 into one group, and a number too
                // large for int throws NumberFormatException out of read.
                groups.computeIfAbsent(Integer.valueOf(matcher.group(2)), i -> new LinkedHashMap<>())
                    .put(matcher.group(3), properties.getProperty(key));
            }
        }

        ProjectStorageSettings settings = new ProjectStorageSettings();
        // The read list is replaced, while edit storages are appended to the final live list that
        // EditSettings owns; an absent key gives an empty list either way.
        settings.setRead(readList(properties.getProperty(READ)));
        settings.getEdit().getStorages().addAll(readList(properties.getProperty(EDIT)));
        for (Map<String, String> group : rules.values())
        {
            RuleSettings rule = new RuleSettings();
            rule.setId(group.get(ID));
            rule.getStorages().addAll(readList(group.get(STORAGES)));
            rule.getWhen().putAll(withPrefix(group, WHEN));
            settings.getEdit().addRule(rule);
        }
        for (Map<String, String> group : storages.values())
        {
            // A group whose type is missing or is neither context nor dictionary is dropped
            // without notice.
            if (TYPE_CONTEXT.equals(group.get(TYPE)))
            {
                // A missing id stays null; storages are keyed by providerId:id, so two groups of
                // one type with the same id keep only the later-numbered one, placed where the
                // first was.
                ContextStorageSettings storage = new ContextStorageSettings(group.get(ID));
                readCommon(storage, group);
                storage.setSettings(withPrefix(group, SETTING));
                settings.addContext(storage);
            }
            else if (TYPE_DICTIONARY.equals(group.get(TYPE)))
            {
                DictionaryStorageSettings storage = new DictionaryStorageSettings(group.get(ID));
                readCommon(storage, group);
                storage.setFilePath(group.get(FILE_PATH));
                // parseBoolean gives false for a missing value or anything but true (in any case),
                // so only an explicit true makes the storage read-only.
                storage.setReadOnly(Boolean.parseBoolean(group.get(READ_ONLY)));
                settings.addDictionary(storage);
            }
        }
        return settings;
    }

    /**
     * Numbers restart at 0 in list order, so groups read from rule.3 and rule.7 are written back
     * as rule.0 and rule.1.
     */
    static Properties write(ProjectStorageSettings settings)
    {
        Properties properties = new Properties();
        putList(properties, READ, settings.getRead());
        putList(properties, EDIT, settings.getEdit().getStorages());
        int index = 0;
        for (RuleSettings rule : settings.getEdit().getRules())
        {
            String prefix = RULE + '.' + index++ + '.';
            put(properties, prefix + ID, rule.getId());
            putList(properties, prefix + STORAGES, rule.getStorages());
            rule.getWhen().forEach((name, value) -> put(properties, prefix + WHEN + name, value));
        }
        index = 0;
        // The type key is written for both kinds because read drops any group without it.
        for (AbstractStorageSettings storage : settings.getStorages().values())
        {
            String prefix = STORAGE + '.' + index++ + '.';
            put(properties, prefix + ID, storage.getId());
            put(properties, prefix + PRESENTATION, storage.getPresentation());
            put(properties, prefix + FORMAT, storage.getFormat());
            put(properties, prefix + FILE_EXTENSION, storage.getFileExtension());
            storage.getFeatureFilter()
                .forEach((name, filter) -> put(properties, prefix + FILTER + name, filter.name()));
            // Every storage that is not a ContextStorageSettings is cast to
            // DictionaryStorageSettings, so the model is taken to hold only these two kinds.
            if (storage instanceof ContextStorageSettings)
            {
                put(properties, prefix + TYPE, TYPE_CONTEXT);
                ((ContextStorageSettings)storage).getSettings()
                    .forEach((name, value) -> put(properties, prefix + SETTING + name, value));
            }
            else
            {
                DictionaryStorageSettings dictionary = (DictionaryStorageSettings)storage;
                put(properties, prefix + TYPE, TYPE_DICTIONARY);
                put(properties, prefix + FILE_PATH, dictionary.getFilePath());
                // Written only when true, matching the false that read gives for an absent key.
                if (dictionary.isReadOnly())
                {
                    put(properties, prefix + READ_ONLY, Boolean.TRUE.toString());
                }
            }
        }
        return properties;
    }

    private static void readCommon(AbstractStorageSettings storage, Map<String, String> group)
    {
        storage.setPresentation(group.get(PRESENTATION));
        storage.setFormat(group.get(FORMAT));
        storage.setFileExtension(group.get(FILE_EXTENSION));
        Map<String, FeatureSettingsFilter> filter = new LinkedHashMap<>();
        // valueOf is case-sensitive: a value other than exactly ONLY or NONE throws
        // IllegalArgumentException and aborts the whole read.
        withPrefix(group, FILTER).forEach((name, value) -> filter.put(name, FeatureSettingsFilter.valueOf(value)));
        storage.setFeatureFilter(filter);
    }

    /**
     * Keeps the keys starting with prefix and strips it, e.g. with filter. the key
     * filter.interface becomes interface.
     */
    private static Map<String, String> withPrefix(Map<String, String> group, String prefix)
    {
        Map<String, String> result = new LinkedHashMap<>();
        group.forEach((key, value) -> {
            if (key.startsWith(prefix))
            {
                result.put(key.substring(prefix.length()), value);
            }
        });
        return result;
    }

    /**
     * Splits on commas, trims each id and drops blank ones, so " a, ,b " gives [a, b]; null gives
     * an empty list.
     */
    private static StorageIdList readList(String value)
    {
        StorageIdList list = new StorageIdList();
        if (value != null)
        {
            for (String id : value.split(",")) //$NON-NLS-1$
            {
                if (!id.isBlank())
                {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    /**
     * An empty list writes no key, which read turns back into an empty list.
     */
    private static void putList(Properties properties, String key, StorageIdList list)
    {
        if (!list.isEmpty())
        {
            properties.setProperty(key, String.join(",", list)); //$NON-NLS-1$
        }
    }

    /**
     * Null values are skipped, since Properties rejects them; read then finds the key absent and
     * gets null back.
     */
    private static void put(Properties properties, String key, String value)
    {
        if (value != null)
        {
            properties.setProperty(key, value);
        }
    }
}
