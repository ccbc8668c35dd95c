package com.e1c.langtool.v8.dt.storage;

import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.v8.dt.platform.version.Version;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IStorageValueChangedListener;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.google.common.hash.HashFunction;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * Хранилище для платформенных переводов (контекстно-зависимых переводов).<br>
 * 
 * Структура хранения данных подготовленной платформой реализрована в классе {@link ContextDefCache}.<br>
 * Данные для хранилища загружаются и хранятся в определенном кэше с конкретными данными определенной конфигурации
 * (проекта). При работе плагина одновременно все хранилища обращаются к одинаковым объектам кэша:<br>
 * {@link ContextDefCache}.<br>
 * По этой причине данные загружаются в кэш только один раз и только в том случае, если какой-либо класс хранилищ
 * обратиться за получением данных.<br>
 * В решении используются экземпляры ленивой загрузки при использовании конструкции синхронизации
 * Double-Check Locking.<br>
 * 
 * При назначении данных для хранилища необходимо указать конкретный проект, из которого берутся данные конфигурации.<br>
 */
public class ContextDefStorage
	implements ITranslationStorageProvider.DictionaryStorage
{

	/**
	 * Константа для английского языка.
	 */
	private static final String LANG_CODE_ENG = "en";

	/**
	 * Константа для русского языка.
	 */
	private static final String LANG_CODE_RUS = "ru";

	/**
	 * Платформенные данные.
	 */
	@Inject
	private IRuntimeVersionSupport runtimeVersionSupport;

	/**
	 * Менеджер v8 проектов.
	 */
	@Inject
	private IV8ProjectManager v8ProjectManager;

	/**
	 * Кэш-провайдер данных хранилища с контекстными данными.
	 */
	@Inject
	private ContextDefDtCacheProvider contextDefCacheProvider;

	/**
	 * Идентификатор хранилища ресурсов.
	 */
	private StorageID id;

	/**
	 * Признак того, что проект использует русский вариант встроенного языка.
	 */
	private volatile boolean isRussian;

	/**
	 * Проект конфигурации.
	 */
	private volatile IProject project;

	/**
	 * Версия платформы.
	 */
	private Version version;

	@Override
	public StorageID getId()
	{
		if (id == null)
		{
			id = new StorageID(ContextDefStorageProvider.PROVIDER_ID, ContextDefStorageProvider.SEGMENT);
		}
		return id;
	}

	@Override
	public String getSegment()
	{
		return getId().getSegment();
	}

	@Override
	public void addValueChangedListener(IStorageValueChangedListener listener)
	{
	}

	@Override
	public void removeValueChangedListener(IStorageValueChangedListener listener)
	{
	}

	@Override
	public String getTranslation(TranslationKey key, TranslateLanguage language)
	{
		String result = ""; //$NON-NLS-1$

		// Only model features with a value are looked up; an empty string, not null, means no
		// translation.
		if (!key.getFeatureSettings().isModel() || key.getValue() == null) // work only with model
		{
			return result;
		}

		// проверка на соответствие языка интерфейса. метод либо от русского к английскому ЛИБО
		// от английского к русскому. при несоответствии не имеет значения, чему равно соответствие.

		if ((this.isRussian() && language.getLanguageCode().equalsIgnoreCase(LANG_CODE_ENG))
			|| (!this.isRussian() && language.getLanguageCode().equalsIgnoreCase(LANG_CODE_RUS)))
		{
			// получим сохрашенный кэш для текущей конфигурации
			ContextDefCache contextDefCache = contextDefCacheProvider.getCache(project);

			if (contextDefCache != null)
			{
				String contextDefTranslation = contextDefCache.get(key.getValue());

				if (contextDefTranslation != null)
				{
					return contextDefTranslation;
				}
				else if (DtPlugin.DEBUG_CONTEXT_DEF && (contextDefCache.translations == null || contextDefCache
					.translations.isEmpty()))
				{
					String message = MessageFormat.format(
						"Translation storage {0}  ContextDefCache is empty for project \"{1}\" translation not found for key: \"{2}\" and language code: \"{3}\"", //$NON-NLS-1$
						getId(), project, key.getValue(), language.getLanguageCode());
					IStatus status = DtPlugin.createWarningStatus(message);
					DtPlugin.log(status);
				}
			}
			else if (DtPlugin.DEBUG_CONTEXT_DEF)
			{
				String message = MessageFormat.format(
					"Translation storage {0} requested ContextDefCache for project \"{1}\" and language code: \"{2}\" but not found", //$NON-NLS-1$
					getId(), project, language.getLanguageCode());
				IStatus status = DtPlugin.createWarningStatus(message);
				DtPlugin.log(status);
			}
		}

		return result;
	}

	@Override
	public void setTranslation(TranslationKey source, TranslateLanguage language, String translation,
		boolean autoSave)
	{
		// empty implementation as platform translations is read only
	}

	@Override
	public void removeTranslation(TranslationKey source, TranslateLanguage language, boolean autoSave)
	{
		// empty implementation as platform translations is read only
	}

	@Override
	public void moveTranslation(TranslationKey fromSource, TranslationKey toSource, TranslateLanguage language,
		boolean autoSave)
	{
		// empty implementation as platform translations is read only
	}

	@Override
	public ITranslationStorageProvider.Storage.Type getType()
	{
		return ITranslationStorageProvider.Storage.Type.COMMON;
	}

	@Override
	public void beginBatchUpdate()
	{
	}

	@Override
	public void endBatchUpdate()
	{
	}

	@Override
	public boolean isReadOnly()
	{
		return true;
	}

	@Override
	public void initialize(IProject project)
	{
		// Only the project is stored; cache data is loaded lazily on the first lookup.
		this.project = project;
	}

	@Override
	public Map<IFile, byte[]> saveFiles(TranslateLanguage language, HashFunction hashFunction)
	{
		// Nothing is ever written, since this storage is read only.
		return null;
	}

	/**
	 * Проверка того, что текущий язык интерфейса русский, иначе язык должен быть английский (ТОЛЬКО при условии, что
	 * версия платформы определена и v8 проект найден).
	 * 
	 * @return Признак того, что текущий язык интерфейса русский.
	 */
	private boolean isRussian()
	{
		// The script variant is read once, when the version is first known; while the version or
		// v8 project is missing it returns false and retries on the next call.
		if (version == null)
		{
			version = this.runtimeVersionSupport.getRuntimeVersion(project);

			IV8Project v8project = v8ProjectManager.getProject(project);

			if (version == null || v8project == null)
			{
				version = null;
				return false;
			}

			isRussian =
				v8project.getScriptVariant().equals(ScriptVariant.RUSSIAN);
		}
		return isRussian;
	}

	@Override
	public boolean hasKeyForValue(String value, TranslateLanguage language, TranslationKey skipKey)
	{
		// Keys for non-model features never conflict with platform names.
		if (skipKey != null && !skipKey.getFeatureSettings().isModel())
		{
			return false;
		}

		// проверка на соответствие языка интерфейса. метод либо от русского к
		// английскому ЛИБО
		// от английского к русскому. при несоответствии не имеет значения, чему
		// равно соответствие.

		if ((this.isRussian() && language.getLanguageCode().equalsIgnoreCase(LANG_CODE_ENG))
			|| (!this.isRussian() && language.getLanguageCode().equalsIgnoreCase(LANG_CODE_RUS)))
		{
			ContextDefCache contextDefCache = contextDefCacheProvider.getCache(project);
			if (contextDefCache != null)
			{
				// The skip key's value is passed so the name under check is not counted as its own
				// conflict.
				String skipValue = skipKey == null ? null : skipKey.getValue();
				return contextDefCache.hasKeyForValue(value, skipValue);
			}
		}
		return false;
	}

}
