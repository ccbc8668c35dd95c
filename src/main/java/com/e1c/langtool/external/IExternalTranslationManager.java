package com.e1c.langtool.external;

/**
 * OSGi service giving access to the external translation providers.
 */
public interface IExternalTranslationManager
{

    /**
     * @return the registry of the providers contributed to
     *         {@code com.e1c.langtool.v8.dt.externalTranslationProviders}
     */
    ITranslationProviderRegistry getTranslationProviderRegistry();
}
