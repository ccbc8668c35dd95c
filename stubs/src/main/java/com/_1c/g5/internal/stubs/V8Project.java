// Stand-in for the host IDE's API: a V8 project, answered from its BM model.
package com._1c.g5.internal.stubs;

import com._1c.g5.v8.dt.core.platform.IConfigurationProject;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import org.eclipse.core.resources.IProject;

/**
 * A V8 project; what it says of its configuration comes from the configuration in its model.
 * Equal to another view of the same workspace project.
 */
class V8Project
    implements IV8Project, IDtProject, IConfigurationProject
{
    private final IProject project;
    private final BmModelManager models;

    V8Project(IProject project, BmModelManager models)
    {
        this.project = project;
        this.models = models;
    }

    /**
     * @return the project's model, {@code null} when it is no longer an open V8 project
     */
    protected BmModel getModel()
    {
        return models.getBmModel(project);
    }

    @Override
    public IProject getWorkspaceProject()
    {
        return project;
    }

    @Override
    public Configuration getConfiguration()
    {
        BmModel model = getModel();
        return model == null ? null : model.getConfiguration();
    }

    @Override
    public ScriptVariant getScriptVariant()
    {
        Configuration configuration = getConfiguration();
        return configuration == null ? null : configuration.getScriptVariant();
    }

    @Override
    public Language getDefaultLanguage()
    {
        Configuration configuration = getConfiguration();
        return configuration == null ? null : configuration.getDefaultLanguage();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof V8Project other && project.equals(other.project);
    }

    @Override
    public int hashCode()
    {
        return project.hashCode();
    }

    @Override
    public String toString()
    {
        return project.getName();
    }
}
