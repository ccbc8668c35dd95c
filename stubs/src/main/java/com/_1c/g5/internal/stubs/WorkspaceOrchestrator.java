// Stand-in for the host IDE's API: exclusive and background operations on projects, as project locks.
package com._1c.g5.internal.stubs;

import com._1c.g5.v8.dt.core.operations.ProjectPipelineJob;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.resources.IProject;

/**
 * Each project has a read-write lock: an exclusive operation holds the write locks of its projects,
 * a background operation their read locks, taken in the order of the project names. The stand-in
 * runs no processing pipeline, so a project is always at every stage.
 */
public class WorkspaceOrchestrator
    implements IWorkspaceOrchestrator
{
    private final Map<IProject, ReentrantReadWriteLock> locks = new ConcurrentHashMap<>();

    @Override
    public Object beginExclusiveOperation(String name, List<IDtProject> projects, ProjectPipelineJob stage)
    {
        return begin(projects, true);
    }

    @Override
    public Object beginBackgroundOperation(String name, List<IDtProject> projects, ProjectPipelineJob stage)
    {
        return begin(projects, false);
    }

    @Override
    public void endOperation(Object token)
    {
        if (!(token instanceof Operation operation))
        {
            throw new IllegalArgumentException("Not an operation: " + token); //$NON-NLS-1$
        }
        operation.locks().forEach(Lock::unlock);
    }

    private Operation begin(List<IDtProject> projects, boolean exclusive)
    {
        List<Lock> projectLocks = projects.stream()
            .filter(Objects::nonNull)
            .map(IDtProject::getWorkspaceProject)
            .distinct()
            .sorted(Comparator.comparing(IProject::getName))
            .map(project -> {
                ReentrantReadWriteLock lock = locks.computeIfAbsent(project, key -> new ReentrantReadWriteLock());
                return exclusive ? (Lock)lock.writeLock() : lock.readLock();
            })
            .toList();
        projectLocks.forEach(Lock::lock);
        return new Operation(projectLocks);
    }

    private record Operation(List<Lock> locks)
    {
    }
}
