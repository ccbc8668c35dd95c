/*
 * Holds the same CamelCase collections as the file-backed store, but in concurrent in-memory
 * structures that live only as long as this object. The collections are created on the first start
 * and kept across stop and later starts; stop only clears the started flag, which isStoped
 * reports.
 */
package com.e1c.langtool.v8.dt.internal.camelcase;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IPath;

/**
 * Хранилище для CamelCase данных
 */
class CamelCaseStorageInMemory extends AbstrackCamelCaseStorage {

	private volatile ConcurrentMap<IPath, Map<String, Map<String, Integer>>> cache;
	private volatile ConcurrentMap<String, List<String>> aggregatedCache;
	private volatile Set<IPath> invalidated;
	private final AtomicBoolean storageCalculated = new AtomicBoolean(false);
	private volatile AtomicInteger startedBatch;

	public CamelCaseStorageInMemory() {
	}

	@Override
	public synchronized AtomicInteger getStartedBatch() {
		if (this.startedBatch == null)
			this.startedBatch = new AtomicInteger();
		return this.startedBatch;
	}

	private volatile boolean started;

	@Override
	public void start() {
		if (this.started)
			return;
		if (cache == null)
			initialize();
		this.started = true;
	}

	@Override
	public void stop() {
		this.started = false;
	}

	@Override
	public boolean isStoped() {
		return !started;
	}

	@Override
	protected Map<IPath, Map<String, Map<String, Integer>>> getCache() {
		return cache;
	}

	@Override
	protected Map<String, List<String>> getAggregatedCache() {
		return aggregatedCache;
	}

	@Override
	protected Set<IPath> getInvalidated() {
		return this.invalidated;
	}

	@Override
	protected AtomicBoolean getStorageCalculated() {
		return this.storageCalculated;
	}

	/**
	 * Concurrent structures, because the base class is used from several threads.
	 */
	private void initialize() {
		cache = new ConcurrentHashMap<IPath, Map<String, Map<String, Integer>>>();
		aggregatedCache = new ConcurrentHashMap<String, List<String>>();
		invalidated = ConcurrentHashMap.newKeySet();
	}
}
