package com.e1c.langtool.platform;

/**
 * Where a translation language applies.
 */
public enum TranslationOption
{
    /** The language translates both the model (metadata) and the interface strings. */
    MODEL_AND_INTERFACE,

    /** The language translates the interface strings only. */
    INTERFACE
}
