package com.e1c.langtool.v8.dt.format;

import com._1c.g5.v8.dt.common.StringUtils;
import com._1c.g5.v8.dt.core.format.FormatStringParameter;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.inject.Singleton;

/**
 * Провайдер перевода параметров строки формата между вариантами встроенного языка,
 * использует платформенные перечисления и собственные таблицы соответствия
 */
@Singleton
public class FormatInternalizeTokenProvider
{
	/**
	 * English key for the numeral-type parameter. The inverse of enumTokens turns "ЧС" into "NS",
	 * so FormatUtils replaces it with this key when the value was translated.
	 */
	public final static String NUMERAL_TYPE = "NM";
	/**
	 * English key for the boolean fraction parameter. It shares the Russian key "ДП" with "DE",
	 * which a BiMap cannot hold twice, so it is kept outside enumTokens.
	 */
	public final static String BOOLEAN_FRACTION = "FS";
	public final static String BOOLEAN_FRACTION_RU = "ДП";
	
	/**
	 * These pairs are used only by the isXxx checks, which accept either language's spelling of a
	 * key.
	 */
	private final static String NUMERAL_TYPE_RU = "ЧС";
	private final static String NUMBER_PRESENTATION_RU = "ПЧ";
	private final static String NUMBER_PRESENTATION = "NP";
	private final static String NUMBER_IN_WORDS_TYPE_RU = "ИИ";
	private final static String NUMBER_IN_WORDS_TYPE = "AU";
	private final static String GENDER_RU = "ПЛ";
	private final static String GENDER = "GN"; 
	private final static String CASE_RU = "ПД";
	private final static String CASE = "CS";

	/**
	 * Every map below holds an English token as key and a Russian token as value. A Russian lookup
	 * uses get and an English lookup uses inverse().
	 */
	protected BiMap<String, String> enumTokens;
	protected BiMap<String, String> dateFormatTokens;
	protected BiMap<String, String> dateFormatSymbols;
	protected BiMap<String, String> localDateFormatTokens;
	protected BiMap<String, String> numberInWordsType;
	protected BiMap<String, String> cases;
	protected BiMap<String, String> gender;
	protected BiMap<String, String> numberPresentation;
	protected BiMap<String, String> numeralType;
	private BiMap<String, String> booleanKeys;
	private BiMap<String, String> booleanType;

	/**
	 * Возвращает интернализованное значение перечисления, используется для свойств вида {@link FormatStringParameter}
	 * Стратегия - для русского языка находим по английскому названию, для английского - по русскому названию
	 * 
	 * @param value
	 *            значение перечисления в словарной форме
	 * @param isRussian
	 *            - флаг языка интерфейса
	 * @return - отобржаемое значение перечисления
	 */
	public String getInternalizeEnumValue(String value, boolean isRussian)
	{
		// The overload repeats init(), but a second call only costs the null checks.
		init();

		if (isRussian)
			return getInternalizeEnumValue(value, ScriptVariant.RUSSIAN);
		else
			return getInternalizeEnumValue(value, ScriptVariant.ENGLISH);
	}

	/**
	 * Возвращает интернализованное значение перечисления, используется для свойств вида {@link FormatStringParameter}
	 * Стратегия - для русского языка находим по английскому названию, для английского - по русскому названию
	 * 
	 * @param enumValue
	 *            значение перечисления в словарной форме
	 * @param scriptVariant
	 *            - Вариант встроенного языка
	 * @return - отобржаемое значение перечисления
	 */
	public String getInternalizeEnumValue(String enumValue, ScriptVariant scriptVariant)
	{
		init();
		
		// Keys known to the platform enum are resolved by it first. The local tables only cover
		// keys the enum does not return.
		FormatStringParameter token = FormatStringParameter.get(enumValue);
		if (token != null)
		{
			return token.getLocaleName(scriptVariant);
		}
		if (ScriptVariant.RUSSIAN.equals(scriptVariant))
		{
			// "FS" cannot be in enumTokens, because "ДП" is already the value for "DE" and
			// ImmutableBiMap rejects duplicate values when it is built.
			if (enumValue.equals(BOOLEAN_FRACTION))
				return BOOLEAN_FRACTION_RU;
			if (enumValue.equals(NUMERAL_TYPE))
				return NUMERAL_TYPE_RU;
			return enumTokens.get(enumValue);
		} else
			return enumTokens.inverse().get(enumValue);
	}

	/**
	 * Возвращает интернализованное значение даты, используется для свойств вида {@link FormatStringParameter}
	 * 
	 * @param value
	 *            значение формата даты
	 * @param isRussian
	 *            - флаг языка интерфейса
	 * @return - отобржаемое значение формата даты
	 */
	public String getInternalizeDateFormatValue(String value, boolean isRussian)
	{
		init();

		if (isRussian)
			return getInternalizeDateFormatValue(value, ScriptVariant.RUSSIAN);
		else
			return getInternalizeDateFormatValue(value, ScriptVariant.ENGLISH);
	}

	/**
	 * Возвращает интернализованное значение даты, используется для свойств вида {@link FormatStringParameter}
	 * 
	 * @param enumValue
	 *            значение перечисления в словарной форме
	 * @param scriptVariant
	 *            - вариант встроенного языка
	 * @return - отобржаемое значение формата даты
	 */
	public String getInternalizeDateFormatValue(String enumValue, ScriptVariant scriptVariant)
	{
		init();

		if (scriptVariant == ScriptVariant.RUSSIAN)
		{
			return dateFormatTokens.get(enumValue);
		} else
		{
			return dateFormatTokens.inverse().get(enumValue);
		}
	}

	/**
	 * Используется для перевода символа формата строки даты 
	 * @param symbol символ формата
	 * @param scriptVariant вариант встроенного языка
	 * @return символ формата в стиле варианта встроенного языка 
	 */
	public String getInternalizeDateFormatSybmol(String symbol, ScriptVariant scriptVariant)
	{
		// Unlike dateFormatTokens, this table maps one character at a time. processDateFormat uses
		// it to translate a whole date pattern character by character.
		init();
		if (scriptVariant == ScriptVariant.RUSSIAN)
			return dateFormatSymbols.get(symbol);
		else
			return dateFormatSymbols.inverse().get(symbol);
	}

	/**
	 * Возвращает интернализованное значение локальной  даты, используется для свойств вида {@link FormatStringParameter}
	 * 
	 * @param value
	 *            значение формата локальной даты
	 * @param isRussian
	 *            - флаг языка интерфейса
	 * @return - отобржаемое значение формата локальной даты
	 */
	public String getInternalizeLocalDateFormatValue(String value, boolean isRussian)
	{
		init();

		if (isRussian)
			return getInternalizeLocalDateFormatValue(value, ScriptVariant.RUSSIAN);
		else
			return getInternalizeLocalDateFormatValue(value, ScriptVariant.ENGLISH);
	}

	/**
	 * Используется для формата локальной даты
	 * @param enumValue - значение формата локальной даты
	 * @param scriptVariant - вариант встроенного языка
	 * @return - отобржаемое значение формата локальной даты
	 */
	public String getInternalizeLocalDateFormatValue(String enumValue, ScriptVariant scriptVariant)
	{
		init();
		if (scriptVariant == ScriptVariant.RUSSIAN)
		{
			return localDateFormatTokens.get(enumValue);
		} else
		{
			return localDateFormatTokens.inverse().get(enumValue);
		}
	}
	
	/**
	 * Используется для варианта представления падежа 
	 * @param enumValue - значение падежа
	 * @param scriptVariant - вариант встроенного языка
	 * @return - отобржаемое значение падежа
	 */
	public String getCase(String enumValue, ScriptVariant scriptVariant)
	{
		init();
		if (scriptVariant == ScriptVariant.RUSSIAN)
		{
			return cases.get(enumValue);
		} else
		{
			return cases.inverse().get(enumValue);
		}
	}
	
	/**
	 * Используется для варианта представления рода
	 * @param enumValue - значение рода
	 * @param scriptVariant - вариант встроенного языка
	 * @return - отобржаемое значение рода
	 */
	public String getGender(String enumValue, ScriptVariant scriptVariant)
	{
		init();
		if (scriptVariant == ScriptVariant.RUSSIAN)
		{
			return gender.get(enumValue);
		} else
		{
			return gender.inverse().get(enumValue);
		}
	}

	/**
	 * Используется для варианта использования числа прописью
	 * @param enumValue - значение варианта использования
	 * @param scriptVariant - вариант встроенного языка
	 * @return - отобржаемое значение варианта использования
	 */
	public String getNumberInWordsType(String enumValue, ScriptVariant scriptVariant)
	{
		init();
		if (scriptVariant == ScriptVariant.RUSSIAN)
		{
			return numberInWordsType.get(enumValue);
		} else
		{
			return numberInWordsType.inverse().get(enumValue);
		}
	}

	/**
	 * Используется для варианта представления числа
	 * @param enumValue - значение варианта представления числа
	 * @param scriptVariant - вариант встроенного языка
	 * @return - отобржаемое значение варианта представления числа
	 */
	public String getNumberPresentation(String enumValue, ScriptVariant scriptVariant)
	{
		init();
		if (scriptVariant == ScriptVariant.RUSSIAN)
		{
			return numberPresentation.get(enumValue);
		} else
		{
			return numberPresentation.inverse().get(enumValue);
		}
	}

	/**
	 * Используется для варианта типа числительного
	 * @param enumValue - значение типа числительного 
	 * @param scriptVariant - вариант встроенного языка
	 * @return - отобржаемое значение типа числительного 
	 */
	public String getNumeralType(String enumValue, ScriptVariant scriptVariant)
	{
		init();
		if (scriptVariant == ScriptVariant.RUSSIAN)
		{
			return numeralType.get(enumValue);
		} else
		{
			return numeralType.inverse().get(enumValue);
		}
	}

	/**
	 * Translates "true"/"false" and "истина"/"ложь" in any letter case, and capitalizes the
	 * result, e.g. "TRUE" becomes "Истина". The lookup is done on the lowercased input because the
	 * table keys are lowercase.
	 */
	public String getBooleanType(String enumValue, ScriptVariant scriptVariant)
	{
		init();
		if (scriptVariant == ScriptVariant.RUSSIAN)
		{
			return StringUtils.capitalize(booleanType.get(enumValue.toLowerCase()));
		} else
		{
			return StringUtils.capitalize(booleanType.inverse().get(enumValue.toLowerCase()));
		}
	}

	/**
	 * 
	 * @param enumValue the key to check
	 * @return {@code true} если свойство является форматом даты
	 */
	public boolean isDataFormat(String enumValue)
	{
		// This goes only through the platform enum, so it matches whichever spelling of the key
		// the enum recognises.
		var token = FormatStringParameter.get(enumValue);
		return FormatStringParameter.DATE_FORMAT.equals(token);
	}

	public boolean isLocalDataFormat(String enumValue)
	{
		var token = FormatStringParameter.get(enumValue);
		return FormatStringParameter.DATE_LOCAL_FORMAT.equals(token);
	}
	
	public boolean isCase(String enumValue)
	{
		// The key is compared exactly in both languages. A key in any other case is not treated as
		// a case parameter.
		if (!CASE.equals(enumValue) && !CASE_RU.equals(enumValue))
			return false;
		return true;
	}
	
	public boolean isGender(String enumValue)
	{
		if (!GENDER.equals(enumValue) && !GENDER_RU.equals(enumValue))
			return false;
		return true;
	}
	
	public boolean isNumberInWordsType(String enumValue)
	{
		if (!NUMBER_IN_WORDS_TYPE.equals(enumValue) && !NUMBER_IN_WORDS_TYPE_RU.equals(enumValue))
			return false;
		return true;
	}
	
	public boolean isNumberPresentation(String enumValue)
	{
		if (!NUMBER_PRESENTATION.equals(enumValue) && !NUMBER_PRESENTATION_RU.equals(enumValue))
			return false;
		return true;
	}

	public boolean isNumeralType(String enumValue)
	{
		if (!NUMERAL_TYPE.equals(enumValue) && !NUMERAL_TYPE_RU.equals(enumValue))
			return false;
		return true;		
	}

	/**
	 * Accepts a key from either side of booleanKeys, so "SN" and "НП" both count.
	 */
	public boolean isBooleanType(String key)
	{
		init();
		// init() must run first, because booleanKeys is created lazily.
		if (!booleanKeys.containsKey(key) && !booleanKeys.containsValue(key))
			return false;
		return true;
	}

	@SuppressWarnings("nls")
	protected void init()
	{
		// Each table is built at most once. Calling every initializer on each public entry point
		// keeps the lookups independent of call order.
		initEnumTokens();
		initDateFormatTokens();
		initDateFormatSymbols();
		initLocalDateFormatTokens();
		initCases();
		initGender();
		initNumberInWordsType();
		initNumberPresentation();
		initNumeralType();
		initBooleanParameters();
	}

	@SuppressWarnings("nls")
	protected void initEnumTokens()
	{
		// Double-checked lazy build under the class lock. The map is fully built before it is
		// assigned, so readers never see a partially filled table.
		if (enumTokens != null)
			return;
		// The lock is on the class, not the instance, and it is shared by all the table
		// initializers.
		synchronized (FormatInternalizeTokenProvider.class)
		{
			if (enumTokens != null)
				return;

			// Both keys and values must be unique, or build() throws. This is why "FS", whose
			// Russian form repeats "ДП", is not listed here.
			ImmutableBiMap.Builder<String, String> b = ImmutableBiMap.builder();
			b.put("L", "Л"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("ND", "ЧЦ"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("NFD", "ЧДЦ"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("NS", "ЧС"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("NDS", "ЧРД"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("NGS", "ЧРГ"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("NZ", "ЧН"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("NLZ", "ЧВН"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("NG", "ЧГ"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("NN", "ЧО"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("DF", "ДФ"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("DLF", "ДЛФ"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("DE", "ДП"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("BF", "БЛ"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("BT", "БИ"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("NF", "ЧФ"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("CS", "ПД"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("NP", "ПЧ"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("FP", "ФП"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("GN", "ПЛ"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("SN", "НП"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("FN", "НД"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("AU", "ИИ"); //$NON-NLS-1$ //$NON-NLS-2$
			
			enumTokens = b.build();
		}
	}

	@SuppressWarnings("nls")
	protected void initDateFormatTokens()
	{
		if (dateFormatTokens != null)
			return;
		synchronized (FormatInternalizeTokenProvider.class)
		{
			if (dateFormatTokens != null)
				return;

			// The multi-letter forms are whole tokens, such as "dd" to "дд". Single letters also
			// appear in dateFormatSymbols, for character-by-character translation.
			ImmutableBiMap.Builder<String, String> b = ImmutableBiMap.builder();

			b.put("d", "д"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("dd", "дд"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("ddd", "ддд"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("dddd", "дддд"); //$NON-NLS-1$ //$NON-NLS-2$

			b.put("M", "М"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("MM", "ММ"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("MMM", "\u041c\u041c\u041c"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("MMMM", "\u041c\u041c\u041c\u041c"); //$NON-NLS-1$ //$NON-NLS-2$

			b.put("q", "к"); //$NON-NLS-1$ //$NON-NLS-2$

			b.put("y", "г"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("yy", "гг"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("yyyy", "гггг"); //$NON-NLS-1$ //$NON-NLS-2$

			b.put("h", "ч"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("hh", "чч"); //$NON-NLS-1$ //$NON-NLS-2$

			b.put("H", "Ч"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("HH", "ЧЧ"); //$NON-NLS-1$ //$NON-NLS-2$

			b.put("m", "м"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("mm", "мм"); //$NON-NLS-1$ //$NON-NLS-2$

			b.put("s", "с"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("ss", "сс"); //$NON-NLS-1$ //$NON-NLS-2$

			b.put("tt", "вв"); //$NON-NLS-1$ //$NON-NLS-2$

			dateFormatTokens = b.build();
		}
	}

	@SuppressWarnings("nls")
	protected void initDateFormatSymbols()
	{
		if (dateFormatSymbols != null)
			return;
		synchronized (FormatInternalizeTokenProvider.class)
		{
			if (dateFormatSymbols != null)
				return;

			// A single-character subset, so that every letter of a pattern can be looked up on its
			// own. Here "t" maps alone, while dateFormatTokens only has "tt".
			var b = ImmutableBiMap.<String, String>builder();

			b.put("d", "д"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("M", "М");  //$NON-NLS-1$ //$NON-NLS-2$
			b.put("q", "к");  //$NON-NLS-1$ //$NON-NLS-2$
			b.put("y", "г");  //$NON-NLS-1$ //$NON-NLS-2$
			b.put("h", "ч");  //$NON-NLS-1$ //$NON-NLS-2$
			b.put("H", "Ч");  //$NON-NLS-1$ //$NON-NLS-2$
			b.put("m", "м");  //$NON-NLS-1$ //$NON-NLS-2$
			b.put("s", "с");  //$NON-NLS-1$ //$NON-NLS-2$
			b.put("t", "в");  //$NON-NLS-1$ //$NON-NLS-2$
			dateFormatSymbols = b.build();
		}
	}
	
	@SuppressWarnings("nls")
	protected void initNumeralType()
	{
		if (numeralType != null)
			return;
		synchronized (FormatInternalizeTokenProvider.class)
		{
			if (numeralType != null)
				return;

			var b = ImmutableBiMap.<String, String>builder();
			b.put("Cardinal", "Количественное"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("Ordinal", "Порядковое"); //$NON-NLS-1$ //$NON-NLS-2$

			numeralType = b.build();
		}
	}
	
	@SuppressWarnings("nls")
	protected void initCases()
	{
		if (cases != null)
			return;
		synchronized (FormatInternalizeTokenProvider.class)
		{
			if (cases != null)
				return;

			var b = ImmutableBiMap.<String, String>builder();
			b.put("Nominative", "Именительный"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("Genitive", "Родительный"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("Dative", "Дательный"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("Accusative", "Винительный"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("Instrumental", "Творительный"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("Prepositional", "Предложный"); //$NON-NLS-1$ //$NON-NLS-2$

			cases = b.build();
		}
	}

	@SuppressWarnings("nls")
	protected void initNumberPresentation()
	{
		if (numberPresentation != null)
			return;
		synchronized (FormatInternalizeTokenProvider.class)
		{
			if (numberPresentation != null)
				return;

			var b = ImmutableBiMap.<String, String>builder();
			b.put("Number", "Число"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("NumberInWords", "ЧислоПрописью"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("NumberWithEnding", "ЧислоСОкончанием"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("Auto", "Авто"); //$NON-NLS-1$ //$NON-NLS-2$
			numberPresentation = b.build();
		}
	}
	
	@SuppressWarnings("nls")
	protected void initGender()
	{
		if (gender != null)
			return;
		synchronized (FormatInternalizeTokenProvider.class)
		{
			if (gender != null)
				return;

			var b = ImmutableBiMap.<String, String>builder();
			b.put("Masculine", "Мужской"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("Feminine", "Женский"); //$NON-NLS-1$ //$NON-NLS-2$
			gender = b.build();
		}
	}

	@SuppressWarnings("nls")
	protected void initNumberInWordsType()
	{
		if (numberInWordsType != null)
			return;
		synchronized (FormatInternalizeTokenProvider.class)
		{
			if (numberInWordsType != null)
				return;

			var b = ImmutableBiMap.<String, String>builder();
			b.put("DontUse", "НеИспользовать"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("Use", "Использовать"); //$NON-NLS-1$ //$NON-NLS-2$
			numberInWordsType = b.build();
		}
	}

	@SuppressWarnings("nls")
	protected void initLocalDateFormatTokens()
	{
		if (localDateFormatTokens != null)
			return;
		synchronized (FormatInternalizeTokenProvider.class)
		{
			if (localDateFormatTokens != null)
				return;

			var b = ImmutableBiMap.<String, String>builder();

			b.put("D", "Д"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("DD", "ДД"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("T", "В"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("DT", "ДВ"); //$NON-NLS-1$ //$NON-NLS-2$
			b.put("DDT", "ДДВ"); //$NON-NLS-1$ //$NON-NLS-2$
			localDateFormatTokens = b.build();
		}
	}

	@SuppressWarnings("nls")
	private void initBooleanParameters()
	{
		if (booleanType != null)
			return;

		synchronized (FormatInternalizeTokenProvider.class)
		{
			if (booleanType != null)
				return;

			// These keys also appear in enumTokens, apart from "FS". The table only identifies
			// boolean parameters and is not used to translate keys.
			var b = ImmutableBiMap.<String, String>builder();
			b.put("SN", "НП");
			b.put("FN", "НД");
			b.put("FS", "ДП");
			booleanKeys = b.build();

			// booleanType is built last and the checks above test it, so a caller that finds it
			// set finds booleanKeys set too.
			b = ImmutableBiMap.<String, String>builder();
			b.put("true", "истина");
			b.put("false", "ложь");
			booleanType = b.build();
		}
	}


}
