package com.e1c.langtool.settings;

/**
 * Settings of a translatable feature that is known by its name only, not by a model feature.
 * Such a feature is a model string.
 */
public final class CommonFeatureSettings
    implements FeatureSettings
{
    /**
     * Changing this makes settings serialized earlier unreadable.
     */
    private static final long serialVersionUID = -2469385527127433151L;

    private final String name;
    private final boolean isId;
    private final boolean isCamelCase;

    private CommonFeatureSettings(String name, boolean isId, boolean isCamelCase)
    {
        this.name = name;
        this.isId = isId;
        this.isCamelCase = isCamelCase;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getPresentation()
    {
        // The name is also the presentation, since nothing else is known about the feature.
        return name;
    }

    @Override
    public boolean isId()
    {
        return isId;
    }

    @Override
    public boolean isCamelCase()
    {
        return isCamelCase;
    }

    @Override
    public boolean isMultiLine()
    {
        // Such a feature is always one line, a model string and never an interface string.
        return false;
    }

    @Override
    public boolean isModel()
    {
        return true;
    }

    @Override
    public boolean isInterface()
    {
        return false;
    }

    /**
     * Builds {@link CommonFeatureSettings} of the feature name given to {@link #setFeature(String)}.
     */
    public static final class Builder
    {
        private String name;
        private boolean isId;
        private boolean isCamelCase;

        public Builder setFeature(String name)
        {
            this.name = name;
            return this;
        }

        public Builder setId()
        {
            // The flags can be set but never cleared, so a builder that is used again keeps them.
            isId = true;
            return this;
        }

        public Builder setCamelCase()
        {
            isCamelCase = true;
            return this;
        }

        public CommonFeatureSettings build()
        {
            return new CommonFeatureSettings(name, isId, isCamelCase);
        }
    }
}
