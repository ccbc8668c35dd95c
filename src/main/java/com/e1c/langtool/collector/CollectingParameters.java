/*
 * Holds one immutable set of collecting options, made by a Builder whose chained calls switch
 * flags on, pick the computed-string mode, set languages and add named parameters. build copies
 * the languages and the named parameters into the new object. The builder starts with every flag
 * off, no languages and the NOT_COMPUTED model type. equals and hashCode compare the flags that
 * shape the collected values, the language list and the named parameters. They leave out
 * continueAfterFirstError and cacheEnabled, so two objects that differ only in those are equal and
 * key the same cache entry.
 */
package com.e1c.langtool.collector;

import com.e1c.langtool.platform.TranslateLanguage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collecting parameters, made by {@link #builder()}. Equal parameters collect the same values, so
 * they key the collecting cache.
 */
public final class CollectingParameters
    implements ICollectingParameters
{
    private final boolean collectModel;
    private final boolean collectInterface;
    private final boolean collectEmptyValue;
    private final boolean collectChildObjects;
    private final boolean collectSubResources;
    private final boolean continueAfterFirstError;
    private final boolean cacheEnabled;
    private final List<TranslateLanguage> languages;
    private final CollectModelType collectModelType;
    private final Map<String, Object> parameters;

    private CollectingParameters(Builder builder)
    {
        this.collectModel = builder.collectModel;
        this.collectInterface = builder.collectInterface;
        this.collectEmptyValue = builder.collectEmptyValue;
        this.collectChildObjects = builder.collectChildObjects;
        this.collectSubResources = builder.collectSubResources;
        this.continueAfterFirstError = builder.continueAfterFirstError;
        this.cacheEnabled = builder.cacheEnabled;
        // Copies the builder's languages, so changing the passed collection or reusing the builder
        // after build leaves this object's list as it was. The copy keeps the order, which equals
        // then compares.
        this.languages = new ArrayList<>(builder.languages);
        this.collectModelType = builder.collectModelType;
        // A fresh map for each built object, so a later setParameter on the same builder does not
        // reach objects already built.
        this.parameters = new ConcurrentHashMap<>(builder.parameters);
    }

    /**
     * @return new builder: nothing collected, no languages, cache off
     */
    public static Builder builder()
    {
        return new Builder();
    }

    @Override
    public boolean isCollectModelStrings()
    {
        return collectModel;
    }

    @Override
    public boolean isCollectInterfaceStrings()
    {
        return collectInterface;
    }

    @Override
    public boolean isCollectEmptyValue()
    {
        return collectEmptyValue;
    }

    @Override
    public boolean isCollectChildObjects()
    {
        return collectChildObjects;
    }

    @Override
    public boolean isCollectSubResources()
    {
        return collectSubResources;
    }

    @Override
    public boolean isContinueAfterFirstError()
    {
        return continueAfterFirstError;
    }

    @Override
    public boolean isCacheEnabled()
    {
        return cacheEnabled;
    }

    @Override
    public Collection<TranslateLanguage> getLanguages()
    {
        return languages;
    }

    @Override
    public CollectModelType getCollectModelType()
    {
        return collectModelType;
    }

    @Override
    public Map<String, Object> getParameters()
    {
        return parameters;
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so continueAfterFirstError and cacheEnabled are left out
        // of both.
        return Objects.hash(collectModel, collectInterface, collectEmptyValue, collectChildObjects,
            collectSubResources, languages, collectModelType, parameters);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof CollectingParameters))
        {
            return false;
        }
        CollectingParameters other = (CollectingParameters)obj;
        // Languages compare as lists, so the same languages in a different order make the
        // parameters unequal and key a different cache entry.
        return collectModel == other.collectModel && collectInterface == other.collectInterface
            && collectEmptyValue == other.collectEmptyValue && collectChildObjects == other.collectChildObjects
            && collectSubResources == other.collectSubResources && languages.equals(other.languages)
            && collectModelType == other.collectModelType && parameters.equals(other.parameters);
    }

    /**
     * Builder of {@link CollectingParameters}.
     */
    public static final class Builder
    {
        private boolean collectModel;
        private boolean collectInterface;
        private boolean collectEmptyValue;
        private boolean collectChildObjects;
        private boolean collectSubResources;
        private boolean continueAfterFirstError;
        private boolean cacheEnabled;
        /**
         * Until setLanguages is called, no language is requested.
         */
        private Collection<TranslateLanguage> languages = List.of();
        private CollectModelType collectModelType = CollectModelType.NOT_COMPUTED;
        private final Map<String, Object> parameters = new ConcurrentHashMap<>();

        private Builder()
        {
        }

        public Builder collectModel()
        {
            this.collectModel = true;
            return this;
        }

        public Builder collectInterface()
        {
            this.collectInterface = true;
            return this;
        }

        public Builder collectEmptyValue()
        {
            this.collectEmptyValue = true;
            return this;
        }

        public Builder collectChildObjects()
        {
            this.collectChildObjects = true;
            return this;
        }

        public Builder collectSubResources()
        {
            this.collectSubResources = true;
            return this;
        }

        /**
         * Switches the model type from NOT_COMPUTED to WITH_COMPUTED, which lets computed values
         * pass TranslationUtils.isValidValueForCollectModelType.
         */
        public Builder collectComputedStrings()
        {
            this.collectModelType = CollectModelType.WITH_COMPUTED;
            return this;
        }

        public Builder continueAfterFirstError()
        {
            this.continueAfterFirstError = true;
            return this;
        }

        public Builder enableCache()
        {
            this.cacheEnabled = true;
            return this;
        }

        public Builder disableCache()
        {
            // The cache is already off in a new builder; this undoes an earlier enableCache.
            this.cacheEnabled = false;
            return this;
        }

        /**
         * @param languages the languages whose local strings are collected
         * @return this builder
         */
        public Builder setLanguages(Collection<TranslateLanguage> languages)
        {
            // Only the reference is kept here and the copy is made at build, so a null collection
            // makes build fail with a NullPointerException.
            this.languages = languages;
            return this;
        }

        /**
         * Sets a named parameter read by the filter participants, e.g.
         * {@code fill-md-name-from-camelcase-by-synonym}.
         *
         * @param name the name of the parameter
         * @param value the value, not {@code null}
         * @return this builder
         */
        public Builder setParameter(String name, Object value)
        {
            // A later call with the same name replaces the value. ConcurrentHashMap rejects a null
            // name or value with a NullPointerException.
            this.parameters.put(name, value);
            return this;
        }

        public CollectingParameters build()
        {
            return new CollectingParameters(this);
        }
    }
}
