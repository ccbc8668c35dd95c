/*
 * Adapts one EMF object to TranslationSource, reporting its id, the object itself, its project and
 * its project-relative path. The object must be set through setObject before any other call. The
 * workspace file behind the object is looked up lazily through the injected resource lookup and
 * kept in a field that getProject and getProjectRelativePath share, so whichever of them runs
 * first fills it for the other.
 */
package com.e1c.langtool.v8.dt;

import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.common.StringUtils;
import com.google.inject.Inject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class V8EmfTranslationSource
	implements TranslationSource
{

	@Inject
	private IResourceLookup resourceLookup;

	private EObject object;
	/**
	 * Stays null until a lookup returns a file; a non-null file is reused by later calls and never
	 * looked up again.
	 */
	private IFile file;

	public V8EmfTranslationSource()
	{
		super();
	}

	public void setObject(EObject object)
	{
		this.object = object;
	}

	@Override
	public IProject getProject()
	{
		// A failed lookup is not cached, so a later call retries; a failed or null lookup falls
		// back to the project lookup.
		if (file == null)
		{
			try
			{
				file = resourceLookup.getPlatformResource(object);
			}
			catch (Exception e)
			{
				return resourceLookup.getProject(object);
			}

		}
		if (file != null)
		{
			return file.getProject();
		}
		return resourceLookup.getProject(object);
	}

	@Override
	public Object getSourceObject()
	{
		return object;
	}

	@Override
	public String getId()
	{
		// Only top-level BM objects attached to an engine and having a non-empty FQN use the FQN
		// as id; nested objects, detached objects and plain EObjects fall back to the EMF URI
		// string.
		if (object instanceof IBmObject && ((IBmObject)object).bmIsTop())
		{
			if (((IBmObject)object).bmGetEngine() != null && StringUtils.isNotEmpty(((IBmObject)object).bmGetFqn()))
			{
				return ((IBmObject)object).bmGetFqn();
			}
		}
		URI uri = EcoreUtil.getURI(object);
		return uri.toString();
	}

	@Override
	public IPath getProjectRelativePath()
	{
		if (file == null)
		{
			try
			{
				// Any exception here is swallowed, and the file stays null so the next call tries
				// again.
				file = resourceLookup.getPlatformResource(object);
			}
			catch (Exception e)
			{
			}

		}
		if (file != null)
		{
			return file.getProjectRelativePath();
		}
		// With no backing file the path is empty rather than null, so callers need no null check.
		return Path.EMPTY;
	}
}
