// Stand-in for the host IDE's API: the stages of a project's processing pipeline.
package com._1c.g5.v8.dt.core.operations;

/**
 * The stages of a project's processing pipeline. The stand-in runs no pipeline: a project has
 * reached every stage once its model can be read.
 */
public enum ProjectPipelineJob
{
    /** The project is built. */
    BUILD
}
