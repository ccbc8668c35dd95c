package com.e1c.langtool;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * A source of translatable values (e.g. a model object), as the collecting service walks it.
 * Model objects are adapted to it through the Eclipse adapter manager.
 */
public interface TranslationSource
{

    /**
     * @return the project of the source, may be {@code null}
     */
    IProject getProject();

    /**
     * @return the object holding the values, e.g. an {@code EObject}
     */
    Object getSourceObject();

    /**
     * @return the identifier of the source, unique in its project
     */
    String getId();

    /**
     * @return the project-relative path of the file of the source, empty when there is none
     */
    IPath getProjectRelativePath();
}
