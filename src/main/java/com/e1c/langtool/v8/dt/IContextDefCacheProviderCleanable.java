/*
 * Lets a cache owner be told to clear its data for one project and language flag.
 */
package com.e1c.langtool.v8.dt;

import org.eclipse.core.resources.IProject;

public interface IContextDefCacheProviderCleanable {

    void clearCache(IProject project, boolean isRussian);

}
