/*
 * Holds the localized display strings for the storage package. The static initializer fills them
 * from the messages bundle through Eclipse NLS when the class is first loaded.
 */
package com.e1c.langtool.v8.dt.storage;

import org.eclipse.osgi.util.NLS;

final class Messages
    extends NLS
{
    private static final String BUNDLE_NAME = "com.e1c.langtool.v8.dt.storage.messages"; //$NON-NLS-1$

    /**
     * NLS assigns each public static field the bundle value whose key equals the field name, so
     * renaming a field means renaming its key in the bundle too.
     */
    public static String ContextDefStorageProvider_Platform_context_definition;

    public static String V8ProjectStorageConfigurator_Interface_common_translations;
    /**
     * The __S variants are used as MessageFormat patterns, with the segment name as their only
     * argument.
     */
    public static String V8ProjectStorageConfigurator_Interface_common_translations__S;
    public static String V8ProjectStorageConfigurator_Interface_context_Metadata_translations;
    public static String V8ProjectStorageConfigurator_Interface_context_module_Nstr_translations;
    public static String V8ProjectStorageConfigurator_Interface_context_translations;
    public static String V8ProjectStorageConfigurator_Model_common_CamelCase_idenitfiers;
    public static String V8ProjectStorageConfigurator_Model_common_non_CamelCase_translations;
    public static String V8ProjectStorageConfigurator_Model_common_translations;
    public static String V8ProjectStorageConfigurator_Model_common_translations__S;
    public static String V8ProjectStorageConfigurator_Model_context_Metadata_translations;
    public static String V8ProjectStorageConfigurator_Model_context_translations;
    public static String V8ProjectStorageConfigurator_Smart_RegEx_translations__S;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
