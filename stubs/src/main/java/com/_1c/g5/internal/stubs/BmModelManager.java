// Stand-in for the host IDE's API: keeps the BM models of the open V8 projects.
package com._1c.g5.internal.stubs;

import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.derived.IDerivedDataManager;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IDerivedDataManagerProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;

/**
 * Keeps one {@link BmModel} per open V8 project, made on first request. As a workspace listener it
 * tells the models which of their {@code .mdo} files changed, and drops the model of a project that
 * is closed or deleted.
 */
public class BmModelManager
    implements IBmModelManager, IDerivedDataManagerProvider, IResourceChangeListener
{
    /** The nature of V8 configuration projects. */
    static final String CONFIGURATION_NATURE = "com._1c.g5.v8.dt.core.V8ConfigurationNature"; //$NON-NLS-1$
    /** The nature of V8 configuration extension projects. */
    static final String EXTENSION_NATURE = "com._1c.g5.v8.dt.core.V8ExtensionNature"; //$NON-NLS-1$
    /** The nature of V8 external objects projects. */
    static final String EXTERNAL_OBJECTS_NATURE = "com._1c.g5.v8.dt.core.V8ExternalObjectsNature"; //$NON-NLS-1$

    private final Map<IProject, BmModel> models = new ConcurrentHashMap<>();

    /**
     * @return whether the project is open and has the nature
     */
    static boolean hasNature(IProject project, String nature)
    {
        try
        {
            return project.isOpen() && project.hasNature(nature);
        }
        catch (CoreException e)
        {
            return false;
        }
    }

    /**
     * @return whether the project is an open V8 project
     */
    static boolean isV8Project(IProject project)
    {
        return hasNature(project, CONFIGURATION_NATURE) || hasNature(project, EXTENSION_NATURE)
            || hasNature(project, EXTERNAL_OBJECTS_NATURE);
    }

    /**
     * @return the project's model, {@code null} when it is not an open V8 project
     */
    BmModel getBmModel(IProject project)
    {
        return project != null && isV8Project(project) ? models.computeIfAbsent(project, BmModel::new) : null;
    }

    @Override
    public IBmModel getModel(IProject project)
    {
        return getBmModel(project);
    }

    @Override
    public IBmModel getModel(URI uri)
    {
        IFile file = ResourceLookup.toFile(uri);
        return file == null ? null : getBmModel(file.getProject());
    }

    @Override
    public IProject getProject(IBmModel model)
    {
        return ((BmModel)model).getProject();
    }

    @Override
    public void waitModelSynchronization(IProject project)
    {
        BmModel model = getBmModel(project);
        if (model != null)
        {
            try
            {
                model.waitIdle(Long.MAX_VALUE);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public IDerivedDataManager get(IProject project)
    {
        BmModel model = getBmModel(project);
        return model == null ? null : new DerivedDataManager(model);
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event)
    {
        if (event.getType() == IResourceChangeEvent.PRE_CLOSE || event.getType() == IResourceChangeEvent.PRE_DELETE)
        {
            BmModel model = models.remove(event.getResource());
            if (model != null)
            {
                model.dispose();
            }
            return;
        }
        if (event.getDelta() == null)
        {
            return;
        }
        for (BmModel model : models.values())
        {
            IResourceDelta projectDelta = event.getDelta().findMember(model.getProject().getFullPath());
            if (projectDelta == null)
            {
                continue;
            }
            try
            {
                projectDelta.accept(delta -> {
                    if (delta.getResource() instanceof IFile file && "mdo".equals(file.getFileExtension()) //$NON-NLS-1$
                        && (delta.getKind() != IResourceDelta.CHANGED
                            || (delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) != 0))
                    {
                        model.fileChanged(file);
                    }
                    return true;
                });
            }
            catch (CoreException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
}
