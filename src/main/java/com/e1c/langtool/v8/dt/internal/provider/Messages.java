package com.e1c.langtool.v8.dt.internal.provider;

import org.eclipse.osgi.util.NLS;

/**
 * Класс для загрузки локализованных сообщений.
 */
final class Messages extends NLS
{
    /**
     * Base name of the properties bundle whose keys match the static fields below.
     */
    private static final String BUNDLE_NAME = "com.e1c.langtool.v8.dt.internal.provider.messages"; //$NON-NLS-1$

    /**
     * Name of the job that computes the camel-case cache.
     */
    public static String CamelCaseProvider_Computer_Interface_CamelCase_Cache;

    static
    {
        // инициализируем локализованные сообщения
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Приватный конструктор.
     */
    private Messages()
    {
    }
}
