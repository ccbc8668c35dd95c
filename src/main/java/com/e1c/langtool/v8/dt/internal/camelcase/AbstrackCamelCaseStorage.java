/*
 * Keeps per-resource counts of how often each source name was given each translation, and derives
 * from them a ranked list of translations per source. Subclasses supply all shared state: the
 * per-path cache, the aggregated map, the invalidated paths, the computed flag and the batch
 * counter. Every change to the per-path cache (put, clear, invalidate) empties the aggregate and
 * resets the flag. The aggregate is then rebuilt lazily by computeAgregate or getAll. startBatch
 * and endBatch move a counter that isBatch reads.
 */
package com.e1c.langtool.v8.dt.internal.camelcase;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

abstract class AbstrackCamelCaseStorage implements ICamelCaseStorage
{

	/**
	 * Per resource path, maps each source name to a map from translation to the number of times it
	 * was put.
	 */
	protected abstract Map<IPath, Map<String, Map<String, Integer>>> getCache();

	/**
	 * Source name to its translations ranked by total count; it is empty when not yet computed or
	 * after any change to the cache.
	 */
	protected abstract Map<String, List<String>> getAggregatedCache();

	protected abstract Set<IPath> getInvalidated();

	protected abstract AtomicBoolean getStorageCalculated();

	protected abstract AtomicInteger getStartedBatch();

	@Override
	public void clear()
	{
		getCache().clear();
		getAggregatedCache().clear();
		getStorageCalculated().set(false);
		getInvalidated().clear();
	}

	@Override
	public void clear(IPath path)
	{
		getCache().remove(path);
		// The aggregate sums over every path, so removing one path discards all of it rather than
		// subtracting that path's counts.
		getAggregatedCache().clear();
		getStorageCalculated().set(false);
		getInvalidated().remove(path);
	}

	@Override
	public void computeAgregate(IProgressMonitor monitor)
	{
		computeAgregated(monitor);
	}

	private void computeAgregated(IProgressMonitor monitor)
	{
		if (monitor.isCanceled())
			return;

		// A non-empty aggregate is taken as current, because every change to the cache empties it.
		if (!getAggregatedCache().isEmpty())
			return;

		// Concurrent maps are needed because both streams run in parallel. For example, "foo"
		// translated "Bar" twice in one file and once in another sums to 3.
		final Map<String, Map<String, Integer>> sum = new ConcurrentHashMap<>();
		getCache().entrySet().parallelStream().flatMap(s -> s.getValue().entrySet().parallelStream()).forEach(p -> {
			Map<String, Integer> translations = sum.computeIfAbsent(p.getKey(), k -> new ConcurrentHashMap<>());

			p.getValue().entrySet().stream().forEach(s -> {
				int used = s.getValue();
				translations.computeIfAbsent(s.getKey(), k -> 0);
				translations.compute(s.getKey(), (k, counter) -> counter.intValue() + used);

			});

		});

		for (Entry<String, Map<String, Integer>> r : sum.entrySet())
		{
			// Orders by count descending and breaks ties by name ascending, so {Foo=3, Bar=3,
			// Baz=5} becomes [Baz, Bar, Foo].
			List<String> list = r.getValue().entrySet().stream()
					.sorted((o1, o2) -> !o1.getValue().equals(o2.getValue()) ? -o1.getValue().compareTo(o2.getValue())
							: o1.getKey().compareTo(o2.getKey()))
					.map(Map.Entry::getKey).collect(Collectors.toList());
			getAggregatedCache().put(r.getKey(), list);
		}
		getStorageCalculated().set(true);

	}

	@Override
	public boolean dataComputed()
	{
		return getStorageCalculated().get();
	}

	@Override
	public List<String> getAll(String source, IProgressMonitor monitor)
	{
		if (source == null)
		{
			return Collections.emptyList();
		}

		// An empty source skips the rebuild. Keys are looked up lowercased, matching the
		// lowercased sources the provider writes.
		if (!source.isEmpty() && getAggregatedCache().isEmpty())
		{
			computeAgregated(monitor);
		}

		List<String> translates = getAggregatedCache().get(source.toLowerCase());

		if (translates == null)
		{
			return Collections.emptyList();
		}

		return translates;
	}

	@Override
	public String getFirst(String source, IProgressMonitor monitor)
	{
		String translate = ""; //$NON-NLS-1$
		if (source == null)
		{
			return translate;
		}

		// Reads the aggregate without rebuilding it, so this returns an empty string until
		// computeAgregate or getAll has filled it.
		List<String> translates = getAggregatedCache().get(source.toLowerCase());

		if (translates != null && !translates.isEmpty())
		{

			translate = translates.get(0);

		}

		return translate;
	}

	@Override
	public void invalidate(IFile resource)
	{
		// When nothing is cached, nothing is marked. The path kept is project-relative, so the
		// file must be re-read by that path.
		if (getCache().isEmpty())
		{
			return;
		}

		getInvalidated().add(resource.getProjectRelativePath());

		getAggregatedCache().clear();
		getStorageCalculated().set(false);

	}

	@Override
	public Iterator<IPath> invalidatedResources()
	{
		return getInvalidated().iterator();
	}

	@Override
	public void put(IPath path, String source, String translation)
	{

		// Source keys within a path compare case-insensitively. The first put of a pair stores 1
		// and a repeat stores 2.
		Map<String, Map<String, Integer>> resourceTranslations = getCache().computeIfAbsent(path,
				k -> new ConcurrentSkipListMap<String, Map<String, Integer>>(String.CASE_INSENSITIVE_ORDER));

		Map<String, Integer> traslations = resourceTranslations.computeIfAbsent(source, k -> new ConcurrentHashMap<>());

		int counter = traslations.computeIfAbsent(translation, k -> 0);

		counter++;

		traslations.put(translation, counter);
		resourceTranslations.put(source, traslations);
		getCache().put(path, resourceTranslations);
		// A path that is written again no longer counts as invalidated.
		getInvalidated().remove(path);

		getAggregatedCache().clear();
		getStorageCalculated().set(false);
	}

	@Override
	public void endBatch()
	{
		this.getStartedBatch().decrementAndGet();
	}

	@Override
	public boolean isBatch()
	{
		// Nested calls count up and down, and any open batch reports true, so every startBatch
		// needs a matching endBatch.
		if (this.getStartedBatch().get() != 0)
		{
			return true;
		}
		return false;
	}

	@Override
	public void startBatch()
	{
		this.getStartedBatch().incrementAndGet();

	}

}
