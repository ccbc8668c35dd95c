package com.e1c.langtool.external;

/**
 * The external translation providers, by id.
 */
public interface ITranslationProviderRegistry
{

    /**
     * @param id the id the provider is contributed under
     * @return the provider, or {@code null} if no provider has that id
     */
    IExternalTranslationProvider getExternalTranslationProvider(String id);
}
