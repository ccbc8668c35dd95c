package com.e1c.langtool.storage.model;

import com.e1c.langtool.settings.FeatureSettings;

import java.util.Map;

/**
 * Helpers over storage settings.
 */
public final class StorageSettingsUtils
{

    /**
     * A storage id that the storage manager answers with the storage that edits go to when no
     * conditional rule applies, see {@link #getEditDefaultStorageId(ProjectStorageSettings)}.
     */
    public static final String EDIT_DEFAULT_STORAGE_ID = "edit-default"; //$NON-NLS-1$

    private StorageSettingsUtils()
    {
    }

    /**
     * The storage edits go to when no conditional rule applies: the first edit storage, or else the
     * first storage of the first rule without conditions.
     *
     * @param settings the project's settings, not {@code null}
     * @return the storage id, or {@code null} when the settings name none
     */
    public static String getEditDefaultStorageId(ProjectStorageSettings settings)
    {
        // Edit storages win over rules. Rules are then tried in order, skipping those with
        // conditions or without storages.
        if (!settings.getEdit().getStorages().isEmpty())
        {
            return settings.getEdit().getStorages().get(0);
        }
        for (RuleSettings rule : settings.getEdit().getRules())
        {
            if (rule.getWhen().isEmpty() && !rule.getStorages().isEmpty())
            {
                return rule.getStorages().get(0);
            }
        }
        return null;
    }

    /**
     * Tells whether a storage holds translations of a feature: each entry of its feature filter
     * ({@code model}, {@code interface}, {@code camelcase}) with {@link FeatureSettingsFilter#ONLY}
     * needs the feature to have that property, with {@link FeatureSettingsFilter#NONE} not to have it.
     *
     * @param storage the storage settings, not {@code null}
     * @param featureSettings the feature, {@code null} passes every filter
     * @return {@code true} if the storage holds the feature
     */
    public static boolean isAccepted(AbstractStorageSettings storage, FeatureSettings featureSettings)
    {
        if (featureSettings == null)
        {
            return true;
        }
        for (Map.Entry<String, FeatureSettingsFilter> entry : storage.getFeatureFilter().entrySet())
        {
            boolean has;
            // Unknown property names are skipped, so they never reject a feature; an empty filter
            // accepts every feature.
            switch (entry.getKey())
            {
            case "model": //$NON-NLS-1$
                has = featureSettings.isModel();
                break;
            case "interface": //$NON-NLS-1$
                has = featureSettings.isInterface();
                break;
            case "camelcase": //$NON-NLS-1$
                has = featureSettings.isCamelCase();
                break;
            default:
                continue;
            }
            // ONLY needs has to be true and NONE needs it false: with {interface=NONE}, an
            // interface feature is rejected.
            if (has != (entry.getValue() == FeatureSettingsFilter.ONLY))
            {
                return false;
            }
        }
        return true;
    }
}
