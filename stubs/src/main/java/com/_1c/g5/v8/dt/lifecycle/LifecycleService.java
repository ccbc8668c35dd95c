// Stand-in for the host IDE's API: marks an OSGi service whose methods take part in project lifecycles.
package com._1c.g5.v8.dt.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the implementation class of an OSGi service whose {@link LifecycleParticipant} methods the
 * services orchestrator calls when a project starts or stops.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LifecycleService
{
    /**
     * @return the service's name
     */
    String name();
}
