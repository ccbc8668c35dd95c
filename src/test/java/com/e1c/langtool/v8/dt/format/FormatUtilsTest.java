/*
 * Converts platform format strings between Russian and English keywords with
 * FormatUtils.processFormatContent; the ScriptVariant chooses the target language, and the token
 * provider comes from the plug-in's injector.
 */
package com.e1c.langtool.v8.dt.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.v8.dt.internal.DtPlugin;

/**
 * Platform format strings are translated between Russian and English.
 */
@SuppressWarnings("nls")
public class FormatUtilsTest
{
    /**
     * A new provider is fetched from the injector for each test instance, which needs the plug-in
     * to be running.
     */
    private final FormatInternalizeTokenProvider provider =
        DtPlugin.getDefault().getInjector().getInstance(FormatInternalizeTokenProvider.class);

    @Test
    public void formatStringIsTranslatedBothWays()
    {
        assertEquals("ND=10; NFD=2; DF=dd.MM.yyyy", english("ЧЦ=10; ЧДЦ=2; ДФ=дд.ММ.гггг"));
        assertEquals("ЧЦ=10; ЧДЦ=2; ДФ=дд.ММ.гггг",
            FormatUtils.processFormatContent("ND=10; NFD=2; DF=dd.MM.yyyy", ScriptVariant.RUSSIAN, provider));
    }

    @Test
    public void keyAtStartIsNotFoundInsideLongerKey()
    {
        // NDS maps as a whole to ЧРД rather than as ND followed by a stray S; NGS and NG behave
        // the same way.
        assertEquals("ЧРД=,; ЧЦ=10", russian("NDS=,; ND=10"));
        assertEquals("ЧРГ=' '; ЧГ=3,0", russian("NGS=' '; NG=3,0"));
    }

    @Test
    public void quotingIsKept()
    {
        // Quoted values keep their quotes and doubled quotes, and the Cyrillic inside quotes stays
        // as it is, while the unquoted дд becomes dd.
        assertEquals("DF='dd ''г.'' MM'", english("ДФ='дд ''г.'' ММ'"));
        assertEquals("DF=\"dd \"\"г.\"\"\"", english("ДФ=\"дд \"\"г.\"\"\""));
        assertEquals("DF=\"dd 'г.'\"", english("ДФ=\"дд 'г.'\""));
    }

    @Test
    public void unparsedStringsAndUnknownKeysAreKept()
    {
        // An unclosed quote leaves the whole string unchanged, including the ЧЦ key that would
        // otherwise convert.
        assertEquals("ЧЦ=10; ДФ='дд", english("ЧЦ=10; ДФ='дд"));
        // An unknown key is kept as written while the known keys around it are still converted.
        assertEquals("ND=10; ЧЧЧ=1", english("ЧЦ=10; ЧЧЧ=1"));
        // Enumerated values such as Количественное are translated along with their keys.
        assertEquals("NM=Cardinal", english("ЧС=Количественное"));
        assertEquals("ЧС=Количественное", russian("NM=Cardinal"));
    }

    private String english(String format)
    {
        return FormatUtils.processFormatContent(format, ScriptVariant.ENGLISH, provider);
    }

    private String russian(String format)
    {
        return FormatUtils.processFormatContent(format, ScriptVariant.RUSSIAN, provider);
    }
}
