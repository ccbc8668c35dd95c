/*
 * Persists CamelCase data in a MapDB file: per-resource counts, an aggregated lookup map and a set
 * of invalidated paths, which the shared base class reaches through the getters. start opens the
 * file database and binds the three named collections; stop closes it and clears the reference, so
 * a later start reopens and rebinds them. The calculated flag is set on open from whether the
 * aggregated map already holds data.
 */
package com.e1c.langtool.v8.dt.internal.camelcase;

import com.e1c.langtool.collector.PathSerializer;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IPath;
import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Serializer;

/**
 * Хранилище для CamelCase данных
 */
final class CamelCaseStorage extends AbstrackCamelCaseStorage {

	/**
	 * MapDB LRU cache size, and the asynchronous write flush delay in milliseconds.
	 */
	private static final int CACHE_SIZE = 64000;
	private static final int DELAY = 1000;

	/**
	 * Collection names inside the file; makeOrGet creates an empty collection under a new name, so
	 * renaming one makes existing data appear empty.
	 */
	private static final String CACHE_RESOURCE_MAP_NAME = "resourceStorage"; //$NON-NLS-1$
	private static final String CACHE_MAP_NAME = "storage"; //$NON-NLS-1$
	private static final String INVALIDATED_RESOURCE_MAP_NAME = "invalidated"; //$NON-NLS-1$

	private final File file;
	private final AtomicBoolean storageCalculated;

	private volatile DB db;
	private volatile ConcurrentMap<IPath, Map<String, Map<String, Integer>>> cache;
	private volatile ConcurrentMap<String, List<String>> aggregatedCache;
	private volatile Set<IPath> invalidated;
	private volatile boolean started;
	/**
	 * Created lazily, under the storage's lock.
	 */
	private volatile AtomicInteger startedBatch;

	public CamelCaseStorage(File file) {
		this.file = file;
		this.storageCalculated = new AtomicBoolean(false);
	}

	@Override
	protected synchronized AtomicInteger getStartedBatch() {
		if (this.startedBatch == null)
			this.startedBatch = new AtomicInteger();
		return this.startedBatch;
	}

	@Override
	protected Map<IPath, Map<String, Map<String, Integer>>> getCache() {
		return this.cache;
	}

	@Override
	protected Map<String, List<String>> getAggregatedCache() {
		return this.aggregatedCache;
	}

	@Override
	protected Set<IPath> getInvalidated() {
		return this.invalidated;
	}

	@Override
	protected AtomicBoolean getStorageCalculated() {
		return this.storageCalculated;
	}

	@Override
	public void start() {
		if (this.started)
			return;
		initializeDb();
		this.started = true;
	}

	@Override
	public void stop() {
		// The database is closed only if it was started and is still open; the reference is
		// cleared in every case.
		if (this.started && db != null && !db.isClosed()) {
			db.close();
		}
		this.db = null;
		this.started = false;
	}

	@Override
	public boolean isStoped() {
		// Stopped state is judged by the database reference alone, not by the started flag.
		if (db == null)
			return true;
		return false;
	}

	private synchronized void initializeDb() {
		// Rebuilds the database when none is open or the previous one was closed; synchronized so
		// that two starts cannot open the same file twice.
		if (db == null || db.isClosed()) {
			ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
			try {
				// The thread's context class loader is pointed at this bundle's loader while the
				// database is built and is restored in finally, so the caller's loader is
				// unchanged even when opening fails.
				Thread.currentThread().setContextClassLoader(ResourceDataSerializer.class.getClassLoader());
				PathSerializer serializer = new PathSerializer();
				db = DBMaker.newFileDB(file)
						.closeOnJvmShutdown()
						.asyncWriteFlushDelay(DELAY)
						.transactionDisable()
						.cacheLRUEnable()
						.cacheSize(CACHE_SIZE)
						.snapshotEnable()
						.make();
				this.aggregatedCache = db.createHashMap(CACHE_MAP_NAME)
						.keySerializer(Serializer.STRING)
						.counterEnable()
						.makeOrGet();
				// A non-empty aggregated map found on open marks the data as already computed.
				this.storageCalculated.set(!this.aggregatedCache.isEmpty());
				this.cache = db.createHashMap(CACHE_RESOURCE_MAP_NAME)
						.keySerializer(serializer)
						.valueSerializer(new ResourceDataSerializer())
						.counterEnable()
						.makeOrGet();
				this.invalidated = db.createHashSet(INVALIDATED_RESOURCE_MAP_NAME)
						.serializer(serializer)
						.counterEnable()
						.makeOrGet();
				this.cache.size();
			} finally {
				Thread.currentThread().setContextClassLoader(currentClassLoader);
			}
		}
	}
}
