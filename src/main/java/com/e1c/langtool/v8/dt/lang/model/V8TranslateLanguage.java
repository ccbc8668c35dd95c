package com.e1c.langtool.v8.dt.lang.model;

import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.platform.TranslationOption;

/**
 * A language a V8 project is translated into: a configuration language with its translation
 * option, the root of a {@code <Name>.tlx} file.
 */
public interface V8TranslateLanguage
    extends Language, TranslateLanguage
{
    /**
     * @param value what the language translates
     */
    void setOption(TranslationOption value);
}
