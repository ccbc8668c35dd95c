/*
 * Holds one project's translation settings in memory and mirrors each change into the project
 * preference node "com.e1c.langtool.v8.dt"/"translationProperties". read fills every field from a
 * given preferences node. Each setter updates its field and then writes and flushes just that
 * value, so a call with the value already held writes nothing. The languages map pairs a target
 * language code with the code whose text fills its empty translations; a pair is admitted only
 * when checkCycleRefs finds no loop. getLanguageToFillEmptyInterfaceTranslation turns these
 * settings into a TranslateLanguage of the project.
 */
package com.e1c.langtool.v8.dt;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public final class TranslationProperties {

    public static final String FILL_EMPTY_INTERFACE_TRANSLATION_FORM_SOURCE = "fillEmptyInterfaceTranslationFromSource"; //$NON-NLS-1$
    public static final String FILL_EMPTY_HTML_TRANSLATION_FORM_SOURCE = "fillEmptyHtmlTranslationFromSource"; //$NON-NLS-1$
    public static final String FILL_EMPTY_HELP_TRANSLATION_FORM_SOURCE = "fillEmptyHelpTranslationFromSource"; //$NON-NLS-1$

    /**
     * Names the child node of translationProperties that stores the languages map, with one key
     * per target language.
     */
    public static final String FILL_EMPTY_INTERFACE_NODE = "fillEmptyInterface"; //$NON-NLS-1$

    public static final String CONTEXT_DEF_STORAGE_CHECK_BACK_TRANSLATION = "contextDefStorageCheckBackTranslation"; //$NON-NLS-1$

    public static final String ENABLE_PERSISTENT_KEY_MAPPING_CACHE = "enablePersistentKeyMappingCache"; //$NON-NLS-1$

    /**
     * Resolves the project's interface languages and default language, both when reading pairs and
     * when choosing a source language.
     */
    private final ITranslatingProjectManager projectManager;
    private final IProject project;

    /**
     * Переводить пустые строки и строки совпадающие с языком основной конфигурации.
     */
    private boolean fillEmptyInterfaceTranslationFromSource;
    /**
     * Переводить файлы гипертекста.
     */
    private boolean fillEmptyHtmlTranslationFromSource;
    /**
     * Переводить файлы справки.
     */
    private boolean fillEmptyHelpTranslationFromSource;
    /**
     * Сохранять кэш диалоговых строк на диск (БД).
     */
    private boolean enablePersistentKeyMappingCache;

    /**
     * Задаем языки, для перевода которых сделать основой другие языки.
     */
    private final Map<String, String> languages = Maps.newConcurrentMap();

    /**
     * Флаг проверки перевода диалоговых строк.
     */
    private boolean contextDefStorageCheckBackTranslation;

    /**
     * Until read runs, every flag is false and no pairs exist. This includes
     * contextDefStorageCheckBackTranslation, which read itself defaults to true.
     */
    public TranslationProperties(ITranslatingProjectManager projectManager, IProject project) {
        this.projectManager = projectManager;
        this.project = project;
    }

    /**
     * Returns true when fill-from-source is on or at least one language pair is configured; it is
     * false only when both are absent.
     */
    public boolean fillEmptyInterfaceTranslation() {
        if (!fillEmptyInterfaceTranslationFromSource() && languages.isEmpty()) {
            return false;
        }
        return true;
    }

    public boolean fillEmptyInterfaceTranslationFromSource() {
        return fillEmptyInterfaceTranslationFromSource;
    }

    public boolean fillEmptyHtmlTranslationFromSource() {
        return fillEmptyHtmlTranslationFromSource;
    }

    public boolean fillEmptyHelpTranslationFromSource() {
        return fillEmptyHelpTranslationFromSource;
    }

    public boolean isEnablePersistentKeyMappingCache() {
        return enablePersistentKeyMappingCache;
    }

    public boolean isContextDefStorageCheckBackTranslation() {
        return contextDefStorageCheckBackTranslation;
    }

    /**
     * The field changes before the preference nodes are looked up, so if either node is null the
     * new value exists only in memory. A flush failure is swallowed, and the value may stay
     * unsaved.
     */
    public void setFillEmptyInterfaceTranslationFromSource(boolean fillEmptyInterfaceTranslationFromSource) {
        if (this.fillEmptyInterfaceTranslationFromSource == fillEmptyInterfaceTranslationFromSource) return;
        this.fillEmptyInterfaceTranslationFromSource = fillEmptyInterfaceTranslationFromSource;

        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences rootNode = projectScope.getNode("com.e1c.langtool.v8.dt"); //$NON-NLS-1$
        if (rootNode == null) return;
        Preferences prefTranslate = rootNode.node("translationProperties"); //$NON-NLS-1$
        if (prefTranslate == null) return;

        prefTranslate.putBoolean(FILL_EMPTY_INTERFACE_TRANSLATION_FORM_SOURCE,
                fillEmptyInterfaceTranslationFromSource);

        try {
            prefTranslate.flush();
        } catch (BackingStoreException e) {
            // Ignore
        }
    }

    /**
     * Follows the same steps as the interface setter: the field updates first, nothing is written
     * on a null node, and flush errors are ignored.
     */
    public void setFillEmptyHtmlTranslationFromSource(boolean fillEmptyHtmlTranslationFromSource) {
        if (this.fillEmptyHtmlTranslationFromSource == fillEmptyHtmlTranslationFromSource) return;
        this.fillEmptyHtmlTranslationFromSource = fillEmptyHtmlTranslationFromSource;
        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences rootNode = projectScope.getNode("com.e1c.langtool.v8.dt"); //$NON-NLS-1$
        if (rootNode == null) return;
        Preferences prefTranslate = rootNode.node("translationProperties"); //$NON-NLS-1$
        if (prefTranslate == null) return;

        prefTranslate.putBoolean(FILL_EMPTY_HTML_TRANSLATION_FORM_SOURCE, fillEmptyHtmlTranslationFromSource);

        try {
            prefTranslate.flush();
        } catch (BackingStoreException e) {
            // Ignore
        }
    }

    /**
     * Follows the same write-then-flush steps as the other setters, and ignores flush errors.
     */
    public void setFillEmptyHelpTranslationFromSource(boolean fillEmptyHelpTranslationFromSource) {
        if (this.fillEmptyHelpTranslationFromSource == fillEmptyHelpTranslationFromSource) return;
        this.fillEmptyHelpTranslationFromSource = fillEmptyHelpTranslationFromSource;

        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences rootNode = projectScope.getNode("com.e1c.langtool.v8.dt"); //$NON-NLS-1$
        if (rootNode == null) return;
        Preferences prefTranslate = rootNode.node("translationProperties"); //$NON-NLS-1$
        if (prefTranslate == null) return;
        prefTranslate.putBoolean(FILL_EMPTY_HELP_TRANSLATION_FORM_SOURCE, fillEmptyHelpTranslationFromSource);

        try {
            prefTranslate.flush();
        } catch (BackingStoreException e) {
            // Ignore
        }
    }

    /**
     * Follows the same write-then-flush steps; the stored key is the one read uses, where its
     * default is true.
     */
    public void setContextDefStorageCheckBackTranslation(boolean contextDefStorageCheckBackTranslation) {
        if (this.contextDefStorageCheckBackTranslation == contextDefStorageCheckBackTranslation) return;
        this.contextDefStorageCheckBackTranslation = contextDefStorageCheckBackTranslation;
        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences rootNode = projectScope.getNode("com.e1c.langtool.v8.dt"); //$NON-NLS-1$
        if (rootNode == null) return;
        Preferences prefTranslate = rootNode.node("translationProperties"); //$NON-NLS-1$
        if (prefTranslate == null) return;
        prefTranslate.putBoolean(CONTEXT_DEF_STORAGE_CHECK_BACK_TRANSLATION, contextDefStorageCheckBackTranslation);

        try {
            prefTranslate.flush();
        } catch (BackingStoreException e) {
            // Ignore
        }
    }

    /**
     * Включить/выключить сохранение части кэша диалоговых строк на диск.
     *  @param enablePersistentKeyMappingCache
     */
    public void setEnablePersistentKeyMappingCache(boolean enablePersistentKeyMappingCache) {
        // Unlike the other setters, this one logs a flush failure through DtPlugin instead of
        // dropping it.
        if (this.enablePersistentKeyMappingCache == enablePersistentKeyMappingCache) return;
        this.enablePersistentKeyMappingCache = enablePersistentKeyMappingCache;
        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences rootNode = projectScope.getNode("com.e1c.langtool.v8.dt"); //$NON-NLS-1$
        if (rootNode == null) return;
        Preferences prefTranslate = rootNode.node("translationProperties"); //$NON-NLS-1$
        if (prefTranslate == null) return;

        prefTranslate.putBoolean(ENABLE_PERSISTENT_KEY_MAPPING_CACHE, enablePersistentKeyMappingCache);

        try {
            prefTranslate.flush();
        } catch (BackingStoreException e) {
            DtPlugin.logError(e);
        }
    }

    /**
     * Перевод данного язык должен быть заполнен перевод другого языка у которого код другой.
     * @param emptyLanguage язык для которого нужно заполнить перевод
     * @return язык из которого нужно заполнить перевод
     */
    public TranslateLanguage getLanguageToFillEmptyInterfaceTranslation(TranslateLanguage emptyLanguage) {

        // Looks up by the language's code first; pairs can also be keyed by language name when
        // read kept them in that form.
        String languageCode = languages.get(emptyLanguage.getLanguageCode());
        // Handles settings keyed by name: the stored value is a name too, and it is matched
        // against the names of the project's interface languages.
        if (languageCode == null && languages.containsKey(emptyLanguage.getName())) { //ищем перевод по старым настройкам (через язык конфигурации)
            String languageName = languages.get(emptyLanguage.getName());
            ITranslatingProject translatingProject = projectManager.getProject(project);
            if (translatingProject.isTranslating()) {
                Optional<TranslateLanguage> newLanguage = translatingProject
                    .getInterfaceLanguages()
                    .stream()
                    .filter(l -> languageName.equals(l.getName())).findFirst();
                // If no interface language matches and fill-from-source is on, the default
                // language is used. Otherwise a missing match gives null, as does a project that
                // is not translating.
                if (!newLanguage.isPresent()
                        && fillEmptyInterfaceTranslationFromSource())
                {
                    return translatingProject.getDefaultLanguage();
                }
                return newLanguage.orElse(null);
            }
        } else if (StringUtils.isNotEmpty(languageCode)) { //ищем перевод по настройкам (через код языка)
            ITranslatingProject translatingProject = projectManager.getProject(project);
            if (translatingProject.isTranslating()) {
                Optional<TranslateLanguage> newLanguage = translatingProject.getInterfaceLanguages()
                        .stream().filter(l -> languageCode.equals(l.getLanguageCode())).findFirst();
                if (!newLanguage.isPresent()
                        && fillEmptyInterfaceTranslationFromSource())
                {
                    return translatingProject.getDefaultLanguage();
                }
                return newLanguage.orElse(null);
            }
        } else if (fillEmptyInterfaceTranslationFromSource()
                || fillEmptyHtmlTranslationFromSource()
                || fillEmptyHelpTranslationFromSource()) { //если не указаны языки для заполнения перевода
            ITranslatingProject translatingProject = projectManager.getProject(project);
            if (translatingProject.isTranslating()) {
                return translatingProject.getDefaultLanguage();
            }
        }
        return null;
    }

    /**
     * Получить язык исходного перевода по коду языка
     * @param emptyLanguageCode код языка
     * @return код языка, из которого заполняется перевод
     */
    public String getLanguageToFillEmptyInterfaceTranslation(String emptyLanguageCode) {
        // Returns the stored source code for the target code as is, or null; no language lookup or
        // fallback happens here.
        return languages.get(emptyLanguageCode);
    }

    /**
     * Сохранить список языков для перевода которых основой являются другие языки.
     * @param fillupLanguages
     */
    public void setLanguageToFillEmptyInterfaceTranslation(Map<String, String> fillupLanguages) {
        // Rebuilds the map from scratch, so pairs missing from fillupLanguages are dropped, and
        // entries with empty source codes are skipped.
        languages.clear();

        for (Map.Entry<String, String> entry : fillupLanguages.entrySet()) {
            if (StringUtils.isNotEmpty(entry.getValue())) {
                // Each pair is checked against those already accepted. In a loop such as {"a" ->
                // "b", "b" -> "a"}, the pair met first in the map's iteration order is kept and
                // the other is dropped.
                if (checkCycleRefs(languages, entry.getKey(), entry.getValue())) {
                    languages.put(entry.getKey(), entry.getValue());
                }
            }
        }

        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences rootNode = projectScope.getNode("com.e1c.langtool.v8.dt"); //$NON-NLS-1$

        if (rootNode == null) return;

        Preferences prefTranslate = rootNode.node("translationProperties"); //$NON-NLS-1$

        if (prefTranslate == null) return;

        // With no pairs left, the whole child node is removed instead of being emptied key by key.
        if (languages.isEmpty()) {
            try {
                if (prefTranslate.nodeExists(FILL_EMPTY_INTERFACE_NODE)) {
                    Preferences node = prefTranslate.node(FILL_EMPTY_INTERFACE_NODE);
                    node.removeNode();
                }
            } catch (BackingStoreException e) {
                DtPlugin.logError(e);
            }
        } else {
            // Only codes of the project's current interface languages are written or removed.
            // Accepted pairs for other codes stay in memory only, and keys already stored for
            // other codes are left as they are.
            Preferences node = prefTranslate.node(FILL_EMPTY_INTERFACE_NODE);
            ITranslatingProject translatingProject = projectManager.getProject(project);
            translatingProject.getInterfaceLanguages().forEach(l -> {
                String sourceLanguageCode = languages.get(l.getLanguageCode());
                if (StringUtils.isNotEmpty(sourceLanguageCode)) {
                    node.put(l.getLanguageCode(), sourceLanguageCode);
                } else {
                    node.remove(l.getLanguageCode());
                }
            });
        }
        try {
            prefTranslate.flush();
        } catch (BackingStoreException e) {
            // Ignore
        }
    }

    /**
     * Every flag defaults to false except back-translation checking, which defaults to true.
     */
    public void read(Preferences preferences) {
        fillEmptyInterfaceTranslationFromSource = preferences
            .getBoolean(FILL_EMPTY_INTERFACE_TRANSLATION_FORM_SOURCE, false);
        fillEmptyHtmlTranslationFromSource = preferences.getBoolean(FILL_EMPTY_HTML_TRANSLATION_FORM_SOURCE, false);
        fillEmptyHelpTranslationFromSource = preferences.getBoolean(FILL_EMPTY_HELP_TRANSLATION_FORM_SOURCE, false);
        contextDefStorageCheckBackTranslation = preferences.getBoolean(CONTEXT_DEF_STORAGE_CHECK_BACK_TRANSLATION, true);

        enablePersistentKeyMappingCache = preferences.getBoolean(ENABLE_PERSISTENT_KEY_MAPPING_CACHE, false);

        // Rebuilds the pairs from the child node; when that node is absent, the map stays empty.
        languages.clear();

        try {
            if (preferences.nodeExists(FILL_EMPTY_INTERFACE_NODE)) {
                Preferences node = preferences.node(FILL_EMPTY_INTERFACE_NODE);
                ITranslatingProject translatingProject = projectManager.getProject(project);
                // Maps each interface language name to its code. Two interface languages with the
                // same name make Collectors.toMap throw IllegalStateException, which is not caught
                // here.
                Map<String, String> languageNames = translatingProject.getInterfaceLanguages().stream()
                        .collect(Collectors.toMap(TranslateLanguage::getName, TranslateLanguage::getLanguageCode));
                for (String key : node.keys()) {
                    String sourceLanguageCode = node.get(key, null);

                    if (key != null && sourceLanguageCode != null) {
                        // Name-keyed settings become codes only when both key and value are
                        // interface language names; otherwise the trimmed strings are kept as
                        // stored. Example: "English" -> "Russian", with those languages coded "en"
                        // and "ru", becomes "en" -> "ru".
                        if (languageNames.containsKey(key.trim())
                                && languageNames.containsKey(sourceLanguageCode.trim())) {
                            key = languageNames.get(key.trim());
                            sourceLanguageCode = languageNames.get(sourceLanguageCode.trim());
                        }
                    }

                    if (key != null) {
                        if (sourceLanguageCode != null) {
                            // The order of node.keys() decides which half of a loop survives, the
                            // same as in setLanguageToFillEmptyInterfaceTranslation.
                            if (checkCycleRefs(languages, key.trim(), sourceLanguageCode.trim())) {
                                languages.put(key.trim(), sourceLanguageCode.trim());
                            }
                        }
                    }
                }
            }
        } catch (BackingStoreException e) {
            // A read failure is logged, and any pairs accepted before it stay in the map.
            DtPlugin.logError(e);
        }
    }

    /**
     * Проверить на рекурсивные зависимости между языками
     * @param languages
     * @param forLanguage
     * @param sourceLanguage
     * @return true, если циклических зависимостей нет
     */
    public static boolean checkCycleRefs(Map<String, String> languages, String forLanguage, String sourceLanguage) {

        // Walks the chain from sourceLanguage through languages and fails when it revisits any
        // code, including forLanguage; a self-pair fails at once. Example: with {"ru" -> "en"},
        // adding "en" -> "ru" starts with used {ru, en}, and ru leads to en, so false. Adding "de"
        // -> "ru" visits ru, then en, finds no source for en, and returns true.
        Set<String> used = Sets.newHashSet();
        used.add(sourceLanguage);

        if (used.contains(forLanguage)) return false;

        used.add(forLanguage);

        String currentLanguage = sourceLanguage;
        String source;
        // Each step either returns or adds a new code to used, so the walk ends even when
        // languages already holds a loop. Reaching such a loop also yields false.
        while (currentLanguage != null) {
            source = languages.get(currentLanguage);
            if (StringUtils.isNullOrEmpty(source)) return true;
            if (used.contains(source)) return false;
            used.add(source);
            currentLanguage = source;
        }
        return true;
    }
}
