package com.e1c.langtool.platform;

/**
 * The service of translated projects. The plug-in binds it; nothing calls it yet.
 */
public interface ITranslatedProjectManager
{
}
