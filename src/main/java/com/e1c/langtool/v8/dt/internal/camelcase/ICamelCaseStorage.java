/*
 * Contract for CamelCase stores: start and stop, source-to-translation lookups, recording of pairs
 * per resource, aggregate computation, batch markers and per-resource invalidation.
 */
package com.e1c.langtool.v8.dt.internal.camelcase;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

interface ICamelCaseStorage {

	void start();

	void stop();

	boolean isStoped();


	String getFirst(String key, IProgressMonitor monitor);

	List<String> getAll(String key, IProgressMonitor monitor);

	void put(IPath resource, String source, String translation);

	void clear();

	void computeAgregate(IProgressMonitor monitor);
	
	boolean dataComputed();

	void startBatch();

	void endBatch();

	boolean isBatch();

	void invalidate(IFile resource);

	void clear(IPath path);

	Iterator<IPath> invalidatedResources();

}
