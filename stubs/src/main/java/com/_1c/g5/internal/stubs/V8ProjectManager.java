// Stand-in for the host IDE's API: finds V8 projects and their configurations.
package com._1c.g5.internal.stubs;

import com._1c.g5.v8.dt.core.platform.IConfigurationProject;
import com._1c.g5.v8.dt.core.platform.IConfigurationProjectManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.ecore.EObject;

/**
 * Finds the open V8 projects of the workspace (projects with the V8 configuration, extension or
 * external-objects nature) and answers their configurations from their models.
 */
public class V8ProjectManager
    implements IV8ProjectManager, IDtProjectManager, IConfigurationProjectManager, IConfigurationProvider
{
    private final BmModelManager models;

    /**
     * @param models the models of the projects, not {@code null}
     */
    public V8ProjectManager(BmModelManager models)
    {
        this.models = models;
    }

    @Override
    public IV8Project getProject(IProject project)
    {
        if (project == null || !BmModelManager.isV8Project(project))
        {
            return null;
        }
        return BmModelManager.hasNature(project, BmModelManager.EXTERNAL_OBJECTS_NATURE)
            ? new ExternalObjectProject(project, models) : new V8Project(project, models);
    }

    @Override
    public IV8Project getProject(EObject object)
    {
        IFile file = ResourceLookup.toFile(ResourceLookup.uriOf(object));
        return file == null ? null : getProject(file.getProject());
    }

    @Override
    public IDtProject getDtProject(IProject project)
    {
        return (IDtProject)getProject(project);
    }

    @Override
    public IConfigurationProject getProject(String name)
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        return BmModelManager.hasNature(project, BmModelManager.CONFIGURATION_NATURE)
            ? new V8Project(project, models) : null;
    }

    @Override
    public Configuration getConfiguration(IProject project)
    {
        BmModel model = models.getBmModel(project);
        return model == null ? null : model.getConfiguration();
    }
}
