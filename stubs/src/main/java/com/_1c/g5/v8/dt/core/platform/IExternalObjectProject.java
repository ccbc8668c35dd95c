// Stand-in for the host IDE's API: a V8 project of external data processors and reports.
package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.metadata.mdclass.Language;

import java.util.Collection;

/**
 * A V8 project of external objects (the V8 external-objects nature).
 */
public interface IExternalObjectProject
    extends IV8Project
{
    /**
     * @return the languages the project's model holds
     */
    Collection<Language> getLanguages();
}
