package com.e1c.langtool.v8.dt.storage;

import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.v8.dt.ContextDefCacheCleaner;
import com.e1c.langtool.v8.dt.IContextDefCacheProviderCleanable;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * Кэш-провайдер данных хранилища с контекстными данными.
 */
@Singleton
public class ContextDefDtCacheProvider
	implements RemovalListener<IProject, ContextDefCache>, IContextDefCacheProviderCleanable
{

	/**
	 * Время жизни элемента в кэше (после последнего использования).
	 */
	private static final long EXPARATION_MINUTES = 20;

	/**
	 * Менеджер проектов конфигурации.
	 */
	@Inject
	private IV8ProjectManager v8ProjectManager;

	/**
	 * Кэш пар проект-данные. Проект представляет конфигурацию.
	 */
	private final Cache<IProject, ContextDefCache> cache = newCache();

	/**
	 * Сборщик мусора в кэше.
	 */
	private final ContextDefCacheCleaner cacheCleaner = new ContextDefCacheCleaner();

	/**
	 * Called by the cache on expiry or invalidation: the project's cleaner is disposed and the
	 * cache data is dropped.
	 */
	@Override
	public void onRemoval(RemovalNotification<IProject, ContextDefCache> evt)
	{
		cacheCleaner.dispose(evt.getKey());
		evt.getValue().clear();
		if (DtPlugin.DEBUG_CONTEXT_DEF)
		{
			String message = MessageFormat.format("Storage ContextDefCache evicted for project \"{0}\"", //$NON-NLS-1$
				evt.getKey());
			IStatus status = DtPlugin.createWarningStatus(message);
			DtPlugin.log(status);
		}
	}

	/**
	 * Получить контекстные данные для определенного проекта конфигурации.
	 * 
	 * @param project Проект конфигурации.
	 * @return Контекстные данные для определенного проекта конфигурации, {@code null} когда проект {@code null}
	 *         или данные не удалось получить.
	 */
	public ContextDefCache getCache(IProject project)
	{
		if (project == null)
			return null;

		try
		{
			// The loader runs once per absent project; a failed initialize is logged and the cache
			// is still stored, so lookups on it may fail until it expires or is invalidated.
			return cache.get(project, () -> {
				ContextDefCache contextDefCache =
					DtPlugin.getDefault().getInjector().getInstance(ContextDefCache.class);
				try
				{
					contextDefCache.initialize(project);
				}
				catch (Exception e)
				{
					DtPlugin.logError(e);
				}

				// Throws if the project manager has no v8 project for this project; the cache get
				// then fails and null is returned.
				boolean isRussian =
					v8ProjectManager.getProject(project).getScriptVariant().equals(ScriptVariant.RUSSIAN);
				cacheCleaner.init(this, project, isRussian);

				return contextDefCache;
			});

		}
		catch (ExecutionException | UncheckedExecutionException e)
		{
			// Loader failures end up here, are logged and give null, which callers treat as no
			// cache.
			DtPlugin.logError(e);
			return null;
		}
	}

	@Override
	public void clearCache(IProject project, boolean isRussian)
	{
		// The script variant argument is not used; the whole entry for the project is invalidated,
		// which triggers onRemoval.
		cache.invalidate(project);
	}

	/**
	 * Создать новый кэш.
	 * 
	 * @return Новый кэш.
	 */
	private Cache<IProject, ContextDefCache> newCache()
	{
		// Entries expire 20 minutes after their last read or write, and each removal goes to this
		// provider's onRemoval.
		return CacheBuilder.newBuilder()
			.expireAfterAccess(EXPARATION_MINUTES, TimeUnit.MINUTES)
			.removalListener(this)
			.build();
	}
}
