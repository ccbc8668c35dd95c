/*
 * Translates the parameter keys and values of a format string into the requested script variant.
 * processFormatContent parses the text with V8ParametersStringParser, and getProcessedPrameters
 * turns each key into a Triple of translated key, original value length and translated value,
 * using FormatInternalizeTokenProvider. generateFormatString then splices these back into the
 * original text, so separators, spacing and quoting stay as written. Date format values go through
 * processDateFormat, which translates unquoted symbols one character at a time.
 */
package com.e1c.langtool.v8.dt.format;

import com._1c.g5.v8.dt.core.platform.V8ParametersStringParser;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.common.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.xtext.util.Triple;
import org.eclipse.xtext.util.Tuples;

/**
 * Вспомогательные методы для выполнения обработки строки формата {@link #processFormatContent(String, ScriptVariant, FormatInternalizeTokenProvider)}
 *
 */
public final class FormatUtils
{    
	/**
	 * Inside a quoted value the source doubles its own quote character, so each search for an old
	 * value and each written new value must double quotes in the same way.
	 */
	private static final String TWO_QUOTES = "''"; //$NON-NLS-1$
	private static final String SINGLE_QUOTE = "'"; //$NON-NLS-1$
	private static final String DOUBLE_QUOTE = "\""; //$NON-NLS-1$
	private static final String TWO_DOUBLE_QUOTE = "\"\""; //$NON-NLS-1$
    
    private FormatUtils() {}

    /**
     * Производит перевод строки формата
     * 
     * Переводит ключи и значения параметров строки формата на указанный вариант встроенного языка
     */
    public static String processFormatContent(String formatContent, ScriptVariant scriptVariant, FormatInternalizeTokenProvider formatInternalizeTokenProvider)
    {
        V8ParametersStringParser formatStringParser = new V8ParametersStringParser(formatContent);
        // A string that fails to parse or has no parameters is returned unchanged.
        if (formatStringParser.getStatus().isOK() && !formatStringParser.getParameters().isEmpty())
        {
            Map<String, String> pattern = formatStringParser.getParameters();
            // Keys the provider cannot translate get no entry in newParameters, so they stay as
            // written.
            Map<String, Triple<String, Integer, String>> newParameters = getProcessedPrameters(pattern,
                        scriptVariant, formatInternalizeTokenProvider);

            return generateFormatString(formatContent, pattern, newParameters);
        }
        
        return formatContent; 
    }
    
    private static String generateFormatString(String formatContent, Map<String, String> pattern,
            Map<String, Triple<String, Integer, String>> newParameters)
    {
		// Entries are taken in the map's iteration order, and each one is searched for in the text
		// already rewritten by the previous entries.
		for (Map.Entry<String, Triple<String, Integer, String>> entry : newParameters.entrySet())
            {
                String key = entry.getKey();
                int keypos = getKeyPosition(formatContent, key);
                // A key with no word-bounded occurrence is skipped and the text is left as it is.
                if (keypos != -1)
                {
                    StringBuilder newFormatBuilder = new StringBuilder();
                    newFormatBuilder.append(formatContent.substring(0, keypos));
                    newFormatBuilder.append(entry.getValue().getFirst());
                    // A positive length means a translated value exists. Zero means only the key
                    // is replaced and the rest of the text is copied.
                    if (entry.getValue().getSecond() > 0)
                    {
                        String oldValue = pattern.get(key).replace(SINGLE_QUOTE, TWO_QUOTES);
                        // The +1 turns a miss into 0 and keeps valueIndex one past the match
                        // start, which is why the substrings below subtract 1. Example: in
                        // "ДФ='дд.ММ'" with key ДФ at 0, the value is found at 4, so valueIndex is
                        // 5.
                        int valueIndex = formatContent.indexOf(oldValue, keypos + key.length()) + 1;
                        // If the value was not found, try again assuming it stands in double
                        // quotes: its double quotes doubled in the source, its single quotes not.
                        boolean doublequotes = valueIndex == -1 || valueIndex == 0;
                        if (doublequotes)
                        {
                            oldValue = pattern.get(key).replace(DOUBLE_QUOTE, TWO_DOUBLE_QUOTE);
                            valueIndex = formatContent.indexOf(oldValue, keypos + key.length()) + 1;
                        }
                        // Copies the text between the key and the value, such as "='" in the
                        // example above.
                        newFormatBuilder.append(formatContent.substring(keypos + key.length(), valueIndex - 1));
                        // The new value gets its quotes doubled in the style chosen above, so the
                        // value's enclosing quotes are not closed early.
                        String formatvalue = doublequotes ? entry.getValue().getThird().replace(DOUBLE_QUOTE, TWO_DOUBLE_QUOTE)
                            : entry.getValue().getThird().replace(SINGLE_QUOTE, TWO_QUOTES);
                        newFormatBuilder.append(formatvalue);
                        // Resumes at the end of the old value: 5 + 5 - 1 = 9 in the example, which
                        // copies the closing quote.
                        newFormatBuilder.append(formatContent.substring(valueIndex + oldValue.length() - 1));
                    } else
                    {
                        newFormatBuilder.append(formatContent.substring(keypos + key.length()));
                    }
                    formatContent = newFormatBuilder.toString();
                }
            }
    		return formatContent;
	}

	private static Map<String, Triple<String, Integer, String>> getProcessedPrameters(Map<String, String> pattern,
			ScriptVariant scriptVariant, FormatInternalizeTokenProvider formatInternalizeTokenProvider) {
		Map<String, Triple<String, Integer, String>> newParameters = new HashMap<String, Triple<String, Integer, String>>();
            for (Map.Entry<String, String> entry : pattern.entrySet())
            {
                // A null key means the parameter has no translation, and it is dropped from the
                // result.
                String newKey = formatInternalizeTokenProvider.getInternalizeEnumValue(entry.getKey(), scriptVariant);
                if (newKey != null)
                {
                    String value = entry.getValue();
                    String newValue = null;
                    // Only the first matching parameter kind is used to translate the value.
                    if (formatInternalizeTokenProvider.isDataFormat(entry.getKey()))
                    {
                        newValue = processDateFormat(value, scriptVariant, formatInternalizeTokenProvider);
                    } else if (formatInternalizeTokenProvider.isLocalDataFormat(entry.getKey()))
                    {
                        newValue = formatInternalizeTokenProvider.getInternalizeLocalDateFormatValue(value, scriptVariant);
                    } else if (formatInternalizeTokenProvider.isCase(entry.getKey())) 
                    {
                    	newValue = formatInternalizeTokenProvider.getCase(value, scriptVariant);
                    } else if (formatInternalizeTokenProvider.isGender(entry.getKey()))
                    {
                    	newValue = formatInternalizeTokenProvider.getGender(value, scriptVariant);
                    } else if (formatInternalizeTokenProvider.isNumberInWordsType(entry.getKey()))
                    {
                    	newValue = formatInternalizeTokenProvider.getNumberInWordsType(value, scriptVariant);
                    } else if (formatInternalizeTokenProvider.isNumberPresentation(entry.getKey()))
                    {
                    	newValue = formatInternalizeTokenProvider.getNumberPresentation(value, scriptVariant);
                    } else if (formatInternalizeTokenProvider.isNumeralType(entry.getKey()))
                    {
                    	newValue = formatInternalizeTokenProvider.getNumeralType(value, scriptVariant);
                    	// ЧС is also the Russian side of NS in the provider's enum table, so the
                    	// English key is set to NM explicitly.
                    	if (newValue != null && scriptVariant == ScriptVariant.ENGLISH)
                    		newKey = FormatInternalizeTokenProvider.NUMERAL_TYPE;
                    } else if (formatInternalizeTokenProvider.isBooleanType(entry.getKey()))
                    {
                    	newValue = formatInternalizeTokenProvider.getBooleanType(value, scriptVariant);
                    	if (newValue != null && scriptVariant == ScriptVariant.ENGLISH)
                    	{
                    		// ДП is also the Russian side of DE in the enum table, so the boolean
                    		// fraction key is set to FS explicitly.
                    		if (entry.getKey().equals(FormatInternalizeTokenProvider.BOOLEAN_FRACTION_RU))
                    				newKey = FormatInternalizeTokenProvider.BOOLEAN_FRACTION;
                    	}
                    }
                    if (newValue != null)
                    {
                        // The original length is kept only to mark that a replacement exists.
                        // generateFormatString finds the old value again by text search.
                        newParameters.put(entry.getKey(), Tuples.create(newKey, value.length(), newValue));
                    } else
                    {
                        // An untranslatable value keeps the translated key and leaves the value
                        // text untouched.
                        newParameters.put(entry.getKey(), Tuples.create(newKey, 0, null));
                    }
                }
            }
		return newParameters;
	}

    /**
     * Example: "dd.MM.yyyy" to Russian gives "дд.ММ.гггг". The dots have no entry in the symbol
     * table, so they are copied as they are.
     */
    private static String processDateFormat(String formatString, ScriptVariant scriptVariant, FormatInternalizeTokenProvider formatInternalizeTokenProvider)
    {
        StringBuilder sb = new StringBuilder();
        boolean singlequote = false;
        boolean doublequote = false;       
        for(int i = 0; i < formatString.length(); i++)
        {
        	char currsymbol = formatString.charAt(i);
        	// A single quote inside a double-quoted section is literal text and does not toggle
        	// anything, and the reverse holds for double quotes.
        	if (currsymbol == SINGLE_QUOTE.charAt(0) && !doublequote)
        	{
        		singlequote = !singlequote;
        		sb.append(currsymbol);
        	}
        	else if (currsymbol == DOUBLE_QUOTE.charAt(0) && !singlequote) 
        	{
        		// Every double quote toggles the quoted state, so a doubled quote "" inside a section
        		// closes and reopens it and the text after it stays literal.
        		doublequote = !doublequote;
        		sb.append(currsymbol);
        	}
        	else if (singlequote || doublequote || currsymbol == ' ')
        	{
        		// Quoted text and spaces are copied without lookup.
        		sb.append(currsymbol);
        	}
        	else
        	{
        		String newSymbol = formatInternalizeTokenProvider.getInternalizeDateFormatSybmol(new String(new char[] {currsymbol}), scriptVariant);
        		// Characters missing from the symbol table, such as punctuation, are kept
        		// unchanged.
        		if (newSymbol == null)
        			sb.append(currsymbol);
        		else
        			sb.append(newSymbol);
        	}
        }        
        return sb.toString();
    }

    /**
	 * Возвращает позицию ключа
	 * 
	 * @param data - строка формата
	 * @param key - ключ для поиска
	 * @return - позиция ключа или -1, если ключ не найден
	 */
	private static int getKeyPosition(String data, String key)
	{
		int position = data.indexOf(key);

		// A match counts only if the characters on both sides are not word characters, so "ДФ" is
		// not found inside "ДЛФ". The start of the string counts as a non-word character.
		while (position >= 0)
		{
			if ((position == 0 || StringUtils.isNotWord(data.substring(position - 1, position)))
					&& StringUtils.isNotWord(data.substring(key.length() + position, key.length() + position + 1)))
				break;
			// A rejected match moves the search past it. When indexOf finds nothing more, it
			// returns -1, and that value ends the loop.
			position = data.indexOf(key, position + key.length());
		}
		return position;
	}
}
