/*
 * Clears a project's accumulated statistics at two lifecycle points. At initialization this
 * happens only when the project was started by a clean import. At storage closing it happens
 * unless the IDE is shutting down, and even then it happens if any statistics job was still
 * active. Both handlers take the workspace project from the lifecycle context and do nothing when
 * it is null.
 */
package com.e1c.langtool.v8.dt.internal.stat;

import com._1c.g5.v8.dt.core.lifecycle.ProjectContext;
import com._1c.g5.v8.dt.core.lifecycle.ProjectStartType;
import com._1c.g5.v8.dt.core.lifecycle.ProjectStopType;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.lifecycle.LifecycleParticipant;
import com._1c.g5.v8.dt.lifecycle.LifecyclePhase;
import com._1c.g5.v8.dt.lifecycle.LifecycleService;
import com.e1c.langtool.stat.StatisticsService;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Обработчик жизненного цикла, чтобы сбрасывать накопленную статистику проектом.
 *
 */
@Singleton
@LifecycleService(name = "DtStatisticsService")
public class DtStatisticsService
{
	private final StatisticsService statisticsService;
	/**
	 * Конструктор.
	 *
	 * @param statisticsService сервис статистики
	 */
	@Inject
	public DtStatisticsService(StatisticsService statisticsService)
	{
		this.statisticsService = statisticsService;

	}
	/**
     * Обработчик события start - очишает статистику когда проект импортиорован заново.
     *
     * @param projectContext контекст жизненного цикла проекта
     */
	@LifecycleParticipant(phase = LifecyclePhase.INITIALIZATION)
	public void init(ProjectContext projectContext)
	{
       	IDtProject dtProject =  projectContext.getProject();

		IProject project = dtProject.getWorkspaceProject();
        if (project != null) {
        	ProjectStartType startType = projectContext.getStartType();
            // Any other start type keeps the statistics already stored for the project.
            if (startType == ProjectStartType.CLEAN_IMPORT) {
            	statisticsService.getManager(project).removeStatistic();
   		   }
		}

	}

	 /**
     * Обработчик события dispose - подчишает статистику когда проект удаляется из проекта.
     *
     * @param lifecycleContext контекст жизненного цикла проекта
     */
    @LifecycleParticipant(phase = LifecyclePhase.STORAGE_CLOSING)
    public void dispose(ProjectContext lifecycleContext)
    {
    	IDtProject dtProject =  lifecycleContext.getProject();
		IProject project = dtProject.getWorkspaceProject();
		ProjectStopType stopType = lifecycleContext.getStopType();

		if (project != null) {
            // Closing or removing a project clears statistics by default, while IDE shutdown keeps
            // them unless the job check below changes this.
            boolean rem = stopType != ProjectStopType.IDE_SHUTDOWN;

            // Jobs are looked up by the "Statistics" family across the whole job manager, not per
            // project. Any job whose state is not NONE, that is waiting, sleeping or running, is
            // cancelled, and that forces removal even on shutdown.
            Job[] find = Job.getJobManager().find("Statistics"); //$NON-NLS-1$
            for (Job job : find)
            {
                int state = job.getState();
                if (state != Job.NONE)
                {
                    job.cancel();
                    rem = true;
                }
            }
            if (rem) {
            	statisticsService.getManager(project).removeStatistic();
            }
        }
    }
}
