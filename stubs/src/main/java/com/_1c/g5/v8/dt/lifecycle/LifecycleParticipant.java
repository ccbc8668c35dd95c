// Stand-in for the host IDE's API: marks a method called in one phase of a project's lifecycle.
package com._1c.g5.v8.dt.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method of a {@link LifecycleService} that takes a
 * {@code com._1c.g5.v8.dt.core.lifecycle.ProjectContext} and is called in the given phase.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LifecycleParticipant
{
    /**
     * @return the phase the method is called in
     */
    LifecyclePhase phase();
}
