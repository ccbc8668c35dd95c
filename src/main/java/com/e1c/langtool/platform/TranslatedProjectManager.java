package com.e1c.langtool.platform;

/**
 * The OSGi service of {@link ITranslatedProjectManager}.
 */
public class TranslatedProjectManager
    implements ITranslatedProjectManager
{
}
