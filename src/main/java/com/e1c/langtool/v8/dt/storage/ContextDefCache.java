package com.e1c.langtool.v8.dt.storage;

import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.mcore.ContextDef;
import com._1c.g5.v8.dt.mcore.Ctor;
import com._1c.g5.v8.dt.mcore.DuallyNamedElement;
import com._1c.g5.v8.dt.mcore.Event;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Method;
import com._1c.g5.v8.dt.mcore.ParamSet;
import com._1c.g5.v8.dt.mcore.Parameter;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.mcore.Type;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.TypeSet;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.platform.IEObjectProvider;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.v8.dt.platform.version.Version;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Кэш хранилища контекстно зависимых названий конфигурации.<br>
 * Кэш заполняется из от прочитанных в платформе данный про конфигурацию (из провайдера данных конфигурации).<br>При
 * инициализации требуется указывать проект, данные которого используются.
 */
public class ContextDefCache extends AbstractContextDefCache
{

	/**
	 * Type name of the metadata enumerated properties.
	 */
	private static final String METADATA_OBJECT_ENUMERATED_PROPERTIES = "MetadataObjectEnumeratedProperties"; //$NON-NLS-1$

	/**
	 * Платформенные данные.
	 */
	private final IRuntimeVersionSupport runtimeVersionSupport;

	/**
	 * Провайдер данных конфигурации.
	 */
	private final IConfigurationProvider configurationProvider;

	/**
	 * Настройки перевода данных.
	 */
	private final TranslationPreferences translationPreferences;

	/**
	 * Кэш пар: идентификатор метаданных-переводной идентификатор.
	 */
	protected volatile Map<String, String> translations = null;

	/**
	 * Кэш пар: переводной идентификатор-идентификатор метаданных.
	 */
	private volatile Map<String, Collection<String>> keysByValue;

	/**
	 * Флаг, определяющий, что кэш инициализирован.
	 */
	private volatile boolean initialized = false;

	/**
	 * Конструктоор.
	 * 
	 * @param runtimeVersionSupport Платформенные данные.
	 * @param configurationProvider Провайдер данных конфигурации.
	 * @param translationPreferences Настройки перевода данных.
	 */
	@Inject
	public ContextDefCache(IRuntimeVersionSupport runtimeVersionSupport, IConfigurationProvider configurationProvider,
		TranslationPreferences translationPreferences)
	{
		this.runtimeVersionSupport = runtimeVersionSupport;
		this.configurationProvider = configurationProvider;
		this.translationPreferences = translationPreferences;
	}

	/**
	 * Очистить данные кэша.
	 */
	public synchronized void clear()
	{
		translations = null;
		keysByValue = null;
		initialized = false;
	}

	/**
	 * Инициализировать кэш данными определенного проекта.
	 * 
	 * @param project Обрабатываемый проект конфигурации, не {@code null}.
	 */
	public synchronized void initialize(IProject project)
	{
		// Both this method and clear are synchronized on this, so the inner block adds no extra
		// exclusion; init also returns early if already initialized.
		if (!initialized)
		{
			synchronized (this)
			{
				init(project);
				initialized = true;
			}
		}
	}

	/**
	 * Инициалиация кэша данными определенного проекта.
	 * 
	 * @param project Обрабатываемый проект конфигурации, не {@code null}.
	 */
	private void init(IProject project)
	{

		if (initialized)
		{
			return;
		}

		// The runtime version picks which platform object providers are asked for types, methods
		// and properties.
		Version version = runtimeVersionSupport.getRuntimeVersion(project);
		// when checkBackTranslation == TRUE then compare only back & forward
		// translation to use only proper translation pairs english -- russian
		// -- english
		boolean checkBackTranslation = translationPreferences.getTranslationProperties(project)
			.isContextDefStorageCheckBackTranslation();

		IEObjectProvider provider =
			IEObjectProvider.Registry.INSTANCE.get(McorePackage.Literals.TYPE_ITEM, version);

		// A null argument is passed to fetch every description the provider holds, not a filtered
		// subset.
		Iterable<IEObjectDescription> items = provider.getEObjectDescriptions(null);

		// ключ - идентификатор метаданных, значение -> множество переводов
		// когда сборка проекта происходит с некорректным контекстом, то в
		// рамках платформенных данных могут быть две записи с одинаковым ключом
		// но с разными переводами.
		Map<String, Set<String>> builder = Maps.newHashMap();
		// ключ - перевод на текущий язык интерфейса, значение - множество
		// идентификаторов метаданных
		Map<String, Set<String>> builder2 = Maps.newHashMap();

		// With no configuration the context is null, isRussian becomes false and proxies are
		// resolved without a context.
		Configuration context = this.configurationProvider.getConfiguration(project);

		// для определения, что текущий язык интерфейса русский
		// проверяем
		// язык конфигурации (основной язык проекта).
		boolean isRussian = context != null
			? context.getScriptVariant().equals(ScriptVariant.RUSSIAN)
			: false;

		// получаем все типы конфигурации со всеми их вложенными сущностями
		for (IEObjectDescription item : items)
		{
			// Descriptions may hold proxies; resolving against the configuration gives the real
			// Type or TypeSet, and anything else is skipped.
			EObject object = EcoreUtil.<EObject> resolve(item.getEObjectOrProxy(), context);
			if (object instanceof Type)
			{
				// получаем все свойства и перечисления данного типа и считываем все необходимые переводы,
				// а также вложенные объекты
				process((Type)object, builder, builder2, isRussian);
			}
			else if (object instanceof TypeSet)
			{
				// A type set contributes its own name pair as well as those of each member type.
				appendTranslation(builder, builder2, (TypeSet)object, isRussian);
				// получаем тип набора и добавляем все свойства в перевод
				for (Type type : ((TypeSet)object).getTypes())
				{
					process(type, builder, builder2, isRussian);
				}
			}
		}

		// получаем все методы конфигурации со всеми их вложенными сущностями
		provider =
			IEObjectProvider.Registry.INSTANCE.get(McorePackage.Literals.METHOD, version);

		items = provider.getEObjectDescriptions(null);

		for (IEObjectDescription item : items)
		{
			EObject object = EcoreUtil.<EObject> resolve(item.getEObjectOrProxy(), context);

			if (object instanceof Method)
			{
				Method currentMethod = (Method)object;
				appendTranslation(builder, builder2, currentMethod, isRussian);

				for (ParamSet paramSet : currentMethod.getParamSet())
				{
					for (Parameter param : paramSet.getParams())
					{
						appendTranslation(builder, builder2, param, isRussian);
					}
				}
			}
		}

		// получаем все глобальные свойства со всеми их вложенными сущностями
		provider =
			IEObjectProvider.Registry.INSTANCE.get(McorePackage.Literals.PROPERTY, version);

		items = provider.getEObjectDescriptions(null);

		for (IEObjectDescription item : items)
		{
			EObject object = EcoreUtil.<EObject> resolve(item.getEObjectOrProxy(), context);
			if (object instanceof Property)
			{
				Property property = (Property)object;
				appendTranslation(builder, builder2, property, isRussian);

				// Only global properties that have a type container go on to add the names of
				// their value types.
				process(property, builder, builder2, isRussian, context);
			}
		}

		// also build translations for all Metadata.Properties enums
		provider =
			IEObjectProvider.Registry.INSTANCE.get(McorePackage.Literals.TYPE_ITEM, version);

		// The metadata enumerated properties type is looked up by name so its property types are
		// also translated; if absent the step is skipped.
		IEObjectDescription descr =
			provider.getEObjectDescription(METADATA_OBJECT_ENUMERATED_PROPERTIES);
		if (descr != null)
		{
			Type metadataEnums =
				(Type)EcoreUtil.resolve(descr.getEObjectOrProxy(), context);

			ContextDef contexDef = metadataEnums.getContextDef();
			if (contexDef != null)
			{
				for (Property prop : contexDef.allProperties())
				{
					process(prop, builder, builder2, isRussian, context);
				}
			}
		}

		// append extra terms
		appendExtraTranslation(builder, builder2, isRussian);

		if (DtPlugin.DEBUG_CONTEXT_DEF)
		{
			System.out.println(
				MessageFormat.format("Total Trnaslations Count {0} ", //$NON-NLS-1$
					builder.size()));

			for (Entry<String, Set<String>> item : builder.entrySet())
			{
				if (item.getValue().size() > 1)
				{
					System.out.println(MessageFormat.format(
						"The Key {0} has multile translations: {1} ", //$NON-NLS-1$
						item.getKey(), item.getValue()));
				}
			}
		}

		// leave in array only items with unique key value translation
		Map<String, String> propertyBuilder = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

		for (Iterator<Entry<String, Set<String>>> iterator =
			builder.entrySet().iterator(); iterator.hasNext();)
		{
			Entry<String, Set<String>> item = iterator.next();

			// check only keys with single translation to prevent a wrong ones
			if (item.getValue().size() != 1)
			{
				continue;
			}

			String translationKey = item.getValue().iterator().next();
			// Every translation in builder was also added to builder2 by the same call, so this
			// lookup finds a set.
			Set<String> usedKeys = builder2.get(translationKey);

			// With back checking on, the pair is kept only when the translation maps back to this
			// one source name, e.g. "Строка"→"String"→only "Строка". With it off, any single
			// translation is kept.
			if (usedKeys.size() == 1 && usedKeys.iterator().next().equals(item.getKey())
				|| !checkBackTranslation)
			{
				propertyBuilder.put(item.getKey(), translationKey);
			}
			else if (DtPlugin.DEBUG_CONTEXT_DEF)
			{
				System.out.println(MessageFormat.format(
					"Translation {0} for key {1} has wrong back translation {2}", //$NON-NLS-1$
					translationKey, item.getKey(), usedKeys));
			}
		}

		// Lookups are case-insensitive because the result map uses CASE_INSENSITIVE_ORDER.
		translations = propertyBuilder;

		if (DtPlugin.DEBUG_CONTEXT_DEF)
		{
			System.out.println(MessageFormat.format("Used Translation Count {0} ", //$NON-NLS-1$
				translations.size()));
		}

	}

	/**
	 * Обработать переводы для свойства конфигурации.
	 * 
	 * @param property Свойство конфигурации.
	 * @param localTranslations Текущий словарь переводов.
	 * @param localReverseTranslations Текущий обратный словарь переводов.
	 * @param russianScriptVariant Признак того, что используется русский язык, иначе английский.
	 * @param context Контекст ресурса.
	 */
	private void process(Property property, Map<String, Set<String>> localTranslations,
		Map<String, Set<String>> localReverseTranslations, boolean russianScriptVariant, EObject context)
	{
		// Properties without a type container are skipped, so their value types add no names.
		if (property.getTypeContainer() == null)
		{
			return;
		}
		for (TypeItem item : property.getTypes())
		{
			EObject object = EcoreUtil.resolve(item, context);

			if (object instanceof Type)
			{
				process((Type)object, localTranslations, localReverseTranslations, russianScriptVariant);
			}
			else if (object instanceof TypeSet)
			{
				appendTranslation(localTranslations, localReverseTranslations, (TypeSet)object,
					russianScriptVariant);

				for (Type type : ((TypeSet)object).getTypes())
				{
					process(type, localTranslations, localReverseTranslations, russianScriptVariant);
				}
			}

		}
	}

	/**
	 * Получить перевод необходимого значения.
	 * 
	 * @param value Значение для перевода (русский, английский), пример {@code "Строка"}, требуемый перевод
	 *            {@code "String"}.
	 * @return Искомый перевод или {@code null}, если перевод не найден.
	 */
	public String get(String value)
	{
		if (value == null)
		{
			return null;
		}

		// Throws if called before initialize or after clear, because translations is then null.
		return translations.get(value);
	}

	/**
	 * Обработать тип конфигурации, добавить все его подчиненные данные в кэш.
	 * 
	 * @param type Объект типа конфигурации.
	 * @param localTranslations Текущий словарь переводов.
	 * @param localReverseTranslations Текущий обратный словарь переводов.
	 * @param russianScriptVariant Признак того, что используется русский язык, иначе английский.
	 */
	private void process(Type type, Map<String, Set<String>> localTranslations,
		Map<String, Set<String>> localReverseTranslations, boolean russianScriptVariant)
	{

		// Unresolved proxies are skipped so no names are read from an empty placeholder.
		if (type == null || type.eIsProxy())
		{
			return;
		}

		appendTranslation(localTranslations, localReverseTranslations, type, russianScriptVariant);

		for (Ctor ctor : type.getCtors())
		{
			for (Parameter param : ctor.getParams())
			{
				appendTranslation(localTranslations, localReverseTranslations, param,
					russianScriptVariant);
			}
		}

		ContextDef contextDef = type.getContextDef();

		// Types without a context definition still contribute their own name and constructor
		// parameters, but not events, properties or methods.
		if (contextDef == null)
		{
			return;
		}

		for (Event event : type.allEvents())
		{
			appendTranslation(localTranslations, localReverseTranslations, event, russianScriptVariant);

			for (ParamSet paramSet : event.getParamSet())
			{
				for (Parameter param : paramSet.getParams())
				{
					appendTranslation(localTranslations, localReverseTranslations, param,
						russianScriptVariant);
				}
			}
		}

		process(contextDef, localTranslations, localReverseTranslations, russianScriptVariant);
	}

	/**
	 * Обработать контекст типа конфигурации.
	 * 
	 * @param contextDef Контекст типа конфигурации.
	 * @param localTranslations Текущий словарь переводов.
	 * @param localReverseTranslations Текущий обратный словарь переводов.
	 * @param russianScriptVariant Признак того, что используется русский язык, иначе английский.
	 */
	private void process(ContextDef contextDef, Map<String, Set<String>> localTranslations,
		Map<String, Set<String>> localReverseTranslations, boolean russianScriptVariant)
	{
		for (Property property : contextDef.allProperties())
		{
			appendTranslation(localTranslations, localReverseTranslations, property, russianScriptVariant);
		}

		for (Method method : contextDef.allMethods())
		{
			appendTranslation(localTranslations, localReverseTranslations, method, russianScriptVariant);

			for (ParamSet paramSet : method.getParamSet())
			{
				for (Parameter param : paramSet.getParams())
				{
					appendTranslation(localTranslations, localReverseTranslations, param,
						russianScriptVariant);
				}
			}
		}
	}

	/**
	 * Добавить перевод в кэш данных для именнованого элемента конфигурации. Определяется источник и подлежашая
	 * перевода в зависимости от настройки локали.
	 * 
	 * @param localTranslations Текущий словарь переводов.
	 * @param localReverseTranslations Текущий обратный словарь переводов.
	 * @param element Именнованый элемент конфигурации.
	 * @param russianScriptVariant Признак того, что используется русский язык, иначе английский.
	 */
	private void appendTranslation(Map<String, Set<String>> localTranslations,
		Map<String, Set<String>> localReverseTranslations, DuallyNamedElement element,
		boolean russianScriptVariant)
	{
		// TODO: переделать с использованием локали проекта, см.
		// Configuration.getDefaultLanguage()

		String sourceValue = russianScriptVariant ? element.getNameRu() : element.getName();
		// Source and target swap with the script variant: in a Russian project the Russian name is
		// the key and the English name the value, and the other way round otherwise.
		String translationValue = russianScriptVariant ? element.getName() : element.getNameRu();

		// Both names must be present; elements with only one name add nothing.
		if (StringUtils.isNotEmpty(sourceValue) && StringUtils.isNotEmpty(translationValue))
		{
			process(localTranslations, localReverseTranslations, sourceValue, translationValue);
		}
	}

	/**
	 * Add some extra translation terms.
	 * 
	 * @param localTranslations Translations dictionary.
	 * @param localReverseTranslations The reverse dictionary of translations.
	 * @param russianScriptVariant Current script variant language.
	 */
	private void appendExtraTranslation(Map<String, Set<String>> localTranslations,
		Map<String, Set<String>> localReverseTranslations, boolean russianScriptVariant)
	{

		final Map<String, String> result = getExtraTerms(russianScriptVariant);

		for (Entry<String, String> item : result.entrySet())
		{
			process(localTranslations, localReverseTranslations, item.getKey(), item.getValue());
		}
	}

	/**
	 * Добавить пару переводов.
	 * 
	 * @param localTranslations Текущий словарь переводов.
	 * @param localReverseTranslations Текущий обратный словарь переводов.
	 * @param sourceValue Искомое значение для проверки перевода.
	 * @param translationValue Значение перевода.
	 */
	private void process(Map<String, Set<String>> localTranslations,
		Map<String, Set<String>> localReverseTranslations, String sourceValue, String translationValue)
	{
		// Pairs whose two sides differ only by case carry no translation and are ignored; the
		// check runs before trimming, so "Name " vs "name" is not caught here.
		if (sourceValue == null || translationValue == null
			|| sourceValue.equalsIgnoreCase(translationValue))
		{
			return;
		}
		else
		{
			// values may have surrounding spaces
			sourceValue = sourceValue.trim();
			translationValue = translationValue.trim();
		}

		// Sets compare ignoring case, so "String" and "string" count as one translation and do not
		// make a key ambiguous.
		Set<String> list = localTranslations.computeIfAbsent(sourceValue, this::createUsageData);
		list.add(translationValue);

		list = localReverseTranslations.computeIfAbsent(translationValue, this::createUsageData);
		list.add(sourceValue);

	}

	/**
	 * Создать множество данных.
	 * 
	 * @param key Ключ (идентификатор именованного элемента конфигурации).
	 * @return Множество данных.
	 */
	private Set<String> createUsageData(String key)
	{
		return new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
	}

	/**
	 * Проверка на уникальность.
	 * 
	 * @param value Значения для перевода.
	 * @param skipKey Уникальный ключ, который пропускается при проверке (например текущая проверяемая сущность).
	 * @return Признак наличия конфликта.
	 */
	public boolean hasKeyForValue(String value, String skipKey)
	{
		if (value == null)
			return false;

		if (skipKey == null)
		{
			// With no key to skip, any cached pair with this translation counts as a conflict;
			// containsValue compares values with equals, so case matters here unlike the reverse
			// lookup below.
			return translations.containsValue(value);
		}

		Collection<String> collect = getKeysByValue().get(value);

		// A conflict exists when the value is used by two or more keys, or by one key other than
		// skipKey.
		if (collect != null && (collect.size() > 1 || !collect.contains(skipKey)))
		{
			return true;
		}

		return false;
	}

	/**
	 * Получить кэш значение-идентификатор метаданных.
	 * 
	 * @return Кэш значение-идентификатор метаданных.
	 */
	private Map<String, Collection<String>> getKeysByValue()
	{
		// Double-checked lazy build of the reverse map from translations; the volatile field makes
		// the finished map visible to other threads.
		if (keysByValue == null)
		{
			synchronized (this)
			{
				if (keysByValue == null)
				{
					Map<String, Collection<String>> translationsByValue =
						new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);

					// Requires translations to be set; it throws on a cache that was never
					// initialized.
					for (Entry<String, String> entry : this.translations.entrySet())
					{
						Collection<String> list = translationsByValue.computeIfAbsent(entry.getValue(),
							k -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER));

						list.add(entry.getKey());
					}

					keysByValue = translationsByValue;
				}
				else
				{
					return keysByValue;
				}
			}

		}

		return keysByValue;
	}

}
