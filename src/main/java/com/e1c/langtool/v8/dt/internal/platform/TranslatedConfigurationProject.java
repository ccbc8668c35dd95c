/*
 * Presents a translated configuration project by combining its V8TranslatedProject settings with
 * the source translating configuration project. The default language and script variant come from
 * the settings only when set and different from the source; otherwise the source's values are
 * used. Interface languages and model languages are computed on first request and cached in
 * volatile fields until dispose clears them. Language names in the settings are turned into
 * language objects by exact, case-sensitive name match against the source project's languages, and
 * names that match nothing are dropped.
 */
package com.e1c.langtool.v8.dt.internal.platform;

import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.platform.AbstractTranslateV8Project;
import com.e1c.langtool.v8.dt.platform.ITranslatedConfigurationProject;
import com.e1c.langtool.v8.dt.platform.ITranslatingConfigurationProject;
import com.e1c.langtool.v8.dt.settings.model.V8TranslatedProject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

/**
 * Wrapper for getting attributes from translating settings and project related to text translator.
 *
 */
public class TranslatedConfigurationProject
    extends AbstractTranslateV8Project
    implements ITranslatedConfigurationProject
{
    /**
     * Field injection; getConfiguration needs it to be set before it is called.
     */
    @Inject
    private IConfigurationProvider configurationProvider;

    private final V8TranslatedProject translatedProject;

    private final ITranslatingConfigurationProject sourceProject;

    /**
     * Null means not computed. The volatile write makes a fully built immutable list visible to
     * other threads.
     */
    private volatile List<TranslateLanguage> interfaceLanguages;

    private volatile List<Language> languages;

    public TranslatedConfigurationProject(IProject project, V8TranslatedProject translatedProject,
        ITranslatingConfigurationProject sourceProject)
    {
        super(project);
        this.translatedProject = translatedProject;
        this.sourceProject = sourceProject;
    }

    @Override
    public void dispose()
    {
        // Clearing the caches makes the next getter call recompute them from the current settings.
        this.interfaceLanguages = null;
        this.languages = null;
        super.dispose();
    }

    @Override
    public ITranslatingProject getSourceProject()
    {
        return sourceProject;
    }

    @Override
    public List<TranslateLanguage> getInterfaceLanguages()
    {
        if (interfaceLanguages == null)
        {
            // The TreeSet removes duplicates and sorts names in natural string order. For example
            // ["ru", "en", "ru"] becomes ["en", "ru"].
            Set<String> languageNames = new TreeSet<>();
            languageNames.addAll(translatedProject.getInterfaceLanguageNames());
            List<String> interfaceLanguageNames = new ArrayList<>();
            interfaceLanguageNames.addAll(languageNames);

            // Names are looked up only among the source's interface languages, and names not found
            // there are dropped.
            List<TranslateLanguage> languageList = convertNamesToLanguages(interfaceLanguageNames, true);
            // When the default language differs from the source's default, it is appended after
            // the sorted names unless it is among them.
            if (isChangeDefaultLanguage() && !languageList.contains(getDefaultLanguage()))
            {
                languageList.add(getDefaultLanguage());
            }
            // An immutable copy is cached, so callers cannot change the shared list.
            interfaceLanguages = ImmutableList.copyOf(languageList);
        }
        return interfaceLanguages;
    }

    @Override
    public String getProjectName()
    {
        return translatedProject.getName();
    }

    @Override
    public TranslateLanguage getDefaultLanguage()
    {
        // If the settings do not override the default, the source project's default is returned
        // unchanged.
        if (!isChangeDefaultLanguage())
        {
            return getSourceProject().getDefaultLanguage();
        }
        String langName = translatedProject.getDefaultLanguageName();
        if (langName != null)
        {
            // The search covers both interface and model languages of the source, so a model-only
            // language can be the default.
            Optional<TranslateLanguage> defaultLang =
                convertNamesToLanguages(ImmutableList.of(langName), false).stream().findFirst();
            if (defaultLang.isPresent())
            {
                return defaultLang.get();
            }
            else
            {
                // A configured default name that matches none of the source's languages throws
                // instead of falling back to the source's default.
                throw new RuntimeException(
                    MessageFormat.format("Default language \"{0}\" for translation project not found", langName)); //$NON-NLS-1$
            }
        }
        return getSourceProject().getDefaultLanguage();
    }

    @Override
    public Configuration getConfiguration()
    {
        return configurationProvider.getConfiguration(getProject());
    }

    @Override
    public ScriptVariant getScriptVariant()
    {
        if (translatedProject.isSetScriptVariant())
        {
            return translatedProject.getScriptVariant();
        }
        // Requires the source project to be a TranslatingConfigurationProject; any other
        // implementation throws ClassCastException here.
        return ((TranslatingConfigurationProject)getSourceProject()).getV8Project().getScriptVariant();
    }

    @Override
    public boolean isChangeScriptVariant()
    {
        // A script variant that is set but equal to the source's counts as unchanged and returns
        // false.
        if (!translatedProject.isSetScriptVariant()
            || translatedProject.getScriptVariant().equals(sourceProject.getV8Project().getScriptVariant()))
        {
            return false;
        }
        return true;
    }

    /**
     * Checks that default language have been changed in translation project.
     *
     * @return true if default language have been changed
     */
    public boolean isChangeDefaultLanguage()
    {
        // The name comparison here ignores case. A configured "English" against a source default
        // "english" counts as unchanged, even though name lookups elsewhere in this class are
        // case-sensitive.
        if (translatedProject.getDefaultLanguageName() == null || getSourceProject().getDefaultLanguage() == null
            || translatedProject.getDefaultLanguageName()
                .equalsIgnoreCase(getSourceProject().getDefaultLanguage().getName()))
        {
            return false;
        }
        return true;
    }

    /**
     * @return true, if the project is translated
     */
    public boolean isTranslated()
    {
        // Always true for this type.
        return true;
    }

    @Override
    public List<Language> getLanguages()
    {
        if (languages == null)
        {
            // model languages for translating project filtered by interface languages (first added model languages,
            // then languages from other sources (see convertNamesToLanguages() method))
            List<String> interfaceLanguageNames =
                Lists.newArrayList(Sets.newLinkedHashSet(translatedProject.getInterfaceLanguageNames()));
            // The default language, if there is one, is always included, even when it is not listed
            // as an interface language.
            if (getDefaultLanguage() != null && !interfaceLanguageNames.contains(getDefaultLanguage().getName()))
            {
                interfaceLanguageNames.add(getDefaultLanguage().getName());
            }
            // A HashSet collects the matches, so the order of the final list follows hash
            // iteration rather than the order of the names.
            Set<Language> languageList = Sets.newHashSet();
            ITranslatingProject project = getSourceProject();
            // Model languages are searched only when there are names to match and the source is a
            // configuration project.
            if (!interfaceLanguageNames.isEmpty() && project instanceof ITranslatingConfigurationProject)
            {
                for (Language l : ((ITranslatingConfigurationProject)project).getV8Project().getLanguages())
                {
                    if (interfaceLanguageNames.contains(l.getName()))
                    {
                        languageList.add(l);
                        // Each matched name is removed, so only unmatched names are passed on to
                        // the lookup below.
                        interfaceLanguageNames.remove(l.getName());
                    }
                }
            }

            // The remaining names are resolved against the source's interface languages. Only
            // results that are also model Language objects are kept; the rest are dropped.
            List<TranslateLanguage> rest = convertNamesToLanguages(interfaceLanguageNames, true);
            rest.forEach(l -> {
                if (l instanceof Language && interfaceLanguageNames.contains(l.getName()))
                {
                    languageList.add((Language)l);
                    interfaceLanguageNames.remove(l.getName());
                }
            });
            // Cached as an immutable list built from the set of matched languages.
            languages = ImmutableList.copyOf(languageList);
        }
        return languages;
    }

    /**
     * Converts list of language names into languages.
     *
     * @param languageNames list of language names to convert
     * @param interfaceOnly check only interface languages ({@code true}) or both interface and model languages
     *        ({@code false})
     * @return list of converted languages
     */
    private List<TranslateLanguage> convertNamesToLanguages(List<String> languageNames, boolean interfaceOnly)
    {
        ITranslatingProject project = getSourceProject();
        // The union of the source's interface languages, plus its model languages when
        // interfaceOnly is false; duplicates collapse in the set.
        Set<TranslateLanguage> parentLangs = new HashSet<>();
        parentLangs.addAll(project.getInterfaceLanguages());
        if (!interfaceOnly)
        {
            parentLangs.addAll(project.getModelLanguages());
        }
        // Returns the first language whose name equals langName exactly. If two languages share a
        // name, which one is found depends on HashSet iteration.
        Function<String, Optional<TranslateLanguage>> findLanguageByName = langName -> parentLangs.stream()
            .filter(lang -> lang.getName().equals(langName)).findFirst();
        // The result keeps the order of languageNames, minus any names that were not found.
        return languageNames.stream().map(findLanguageByName).filter(o -> o.isPresent()).map(o -> o.get())
            .collect(Collectors.toList());
    }
}
