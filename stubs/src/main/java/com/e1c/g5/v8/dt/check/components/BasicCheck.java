// Stand-in for the host IDE's API: check API, base of the checks of model objects.
package com.e1c.g5.v8.dt.check.components;

import com.e1c.g5.v8.dt.check.ICheckDefinition;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.Issue;
import com.e1c.g5.v8.dt.check.ext.ITopObjectFilter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A check of model objects. It is configured once through its extensions, then run on an object:
 * a context is prepared for the object, and the check reports its issues to a result acceptor.
 *
 * @param <T> the type of the context prepared for each checked object
 */
public abstract class BasicCheck<T>
{
    protected BasicCheck()
    {
    }

    /**
     * Adds the check's extensions.
     *
     * @param configurer the configurer of the check
     */
    protected abstract void configureCheck(CheckConfigurer configurer);

    /**
     * @param object the object to check
     * @param parameters the parameter values of the run
     * @param monitor the progress monitor
     * @return the context of the check of that object
     */
    public abstract T prepareContext(Object object, ICheckParameters parameters, IProgressMonitor monitor);

    /**
     * Checks the object and reports its issues.
     *
     * @param object the object to check
     * @param resultAcceptor the acceptor of the issues
     * @param parameters the parameter values of the run
     * @param context the context prepared for the object
     * @param monitor the progress monitor
     */
    public abstract void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
        T context, IProgressMonitor monitor);

    /**
     * Applies the extensions of a check to its definition and gathers their top-object filters.
     */
    public static final class CheckConfigurer
    {
        private final ICheckDefinition definition;

        private final List<ITopObjectFilter> topObjectFilters = new ArrayList<>();

        private CheckConfigurer(ICheckDefinition definition)
        {
            this.definition = definition;
        }

        /**
         * Configures a check.
         *
         * @param check the check
         * @param definition the definition its extensions configure
         * @return the configurer, holding the top-object filters of the extensions
         */
        public static CheckConfigurer configure(BasicCheck<?> check, ICheckDefinition definition)
        {
            CheckConfigurer configurer = new CheckConfigurer(definition);
            check.configureCheck(configurer);
            return configurer;
        }

        /**
         * Adds an extension: it configures the definition at once, and its top-object filter, if
         * any, is kept.
         *
         * @param extension the extension
         * @return this configurer
         */
        public CheckConfigurer extension(IBasicCheckExtension extension)
        {
            extension.configureContextCollector(definition);
            ITopObjectFilter filter = extension.contributeTopObjectFilter();
            if (filter != null)
            {
                topObjectFilters.add(filter);
            }
            return this;
        }

        /**
         * @return the top-object filters of the extensions added so far
         */
        public List<ITopObjectFilter> getTopObjectFilters()
        {
            return List.copyOf(topObjectFilters);
        }
    }

    /**
     * Accepts the issues a check reports.
     */
    public interface ResultAcceptor
    {
        void addIssue(String message, EObject object);

        void addIssue(String message, EObject object, EStructuralFeature feature);

        /**
         * @param issue an issue on the checked object
         */
        void addIssue(Issue issue);
    }
}
