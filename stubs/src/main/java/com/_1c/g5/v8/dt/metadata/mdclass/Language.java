// Stand-in for the host IDE's API: a language of a configuration.
package com._1c.g5.v8.dt.metadata.mdclass;

/**
 * A language of a configuration, with its language code such as {@code en}.
 */
public interface Language
    extends MdObject
{
    String getLanguageCode();

    void setLanguageCode(String value);
}
