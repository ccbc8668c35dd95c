// Stand-in for the host IDE's API: a V8 external objects project, answered from its BM model.
package com._1c.g5.internal.stubs;

import com._1c.g5.v8.dt.core.platform.IExternalObjectProject;
import com._1c.g5.v8.dt.metadata.mdclass.Language;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * A V8 project with the external-objects nature; its languages are those its model holds.
 */
final class ExternalObjectProject
    extends V8Project
    implements IExternalObjectProject
{
    ExternalObjectProject(IProject project, BmModelManager models)
    {
        super(project, models);
    }

    @Override
    public Collection<Language> getLanguages()
    {
        BmModel model = getModel();
        return model == null ? List.of() : model.getLanguages();
    }
}
