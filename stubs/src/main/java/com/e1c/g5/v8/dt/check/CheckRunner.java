// Stand-in for the host IDE's API: check API, runs a check on a model object and returns the issues it reports.
package com.e1c.g5.v8.dt.check;

import com.e1c.g5.v8.dt.check.components.BasicCheck;
import com.e1c.g5.v8.dt.check.components.BasicCheck.CheckConfigurer;
import com.e1c.g5.v8.dt.check.components.BasicCheck.ResultAcceptor;
import com.e1c.g5.v8.dt.check.ext.ITopObjectFilter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Runs a check as the host does. On creation the check is configured: its extensions add
 * parameter definitions, may disable it and contribute top-object filters. A run takes the
 * parameter values (the defaults of the definitions), skips an object whose top object
 * a filter refuses, prepares the check's context for the object, checks it and returns the issues
 * reported. A disabled check reports nothing.
 */
public final class CheckRunner
{
    private final BasicCheck<?> check;

    private final List<CheckParameterDefinition> parameterDefinitions = new ArrayList<>();

    private final List<ITopObjectFilter> topObjectFilters;

    private boolean enabled = true;

    /**
     * Configures the check.
     *
     * @param check the check to run
     */
    public CheckRunner(BasicCheck<?> check)
    {
        this.check = check;
        ICheckDefinition definition = new ICheckDefinition()
        {
            @Override
            public void addParameterDefinition(CheckParameterDefinition parameterDefinition)
            {
                parameterDefinitions.add(parameterDefinition);
            }

            @Override
            public void setEnabled(boolean value)
            {
                enabled = value;
            }
        };
        topObjectFilters = CheckConfigurer.configure(check, definition).getTopObjectFilters();
    }

    /**
     * @return whether the check is enabled after its configuration
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * @return the parameters the check offers, in the order they were added
     */
    public List<CheckParameterDefinition> getParameterDefinitions()
    {
        return List.copyOf(parameterDefinitions);
    }

    /**
     * Runs the check on an object.
     *
     * @param object the model object to check
     * @param monitor the progress monitor, may be {@code null}
     * @return the issues reported, in order
     */
    public List<Report> run(EObject object, IProgressMonitor monitor)
    {
        List<Report> reports = new ArrayList<>();
        if (!enabled)
        {
            return reports;
        }
        ICheckParameters parameters = this::getBoolean;
        EObject topObject = EcoreUtil.getRootContainer(object);
        for (ITopObjectFilter filter : topObjectFilters)
        {
            if (!filter.filter(topObject, parameters))
            {
                return reports;
            }
        }
        ResultAcceptor acceptor = new ResultAcceptor()
        {
            @Override
            public void addIssue(String message, EObject issueObject)
            {
                reports.add(new Report(message, issueObject, null));
            }

            @Override
            public void addIssue(String message, EObject issueObject, EStructuralFeature feature)
            {
                reports.add(new Report(message, issueObject, feature));
            }

            @Override
            public void addIssue(Issue issue)
            {
                reports.add(new Report(issue.getMessage(), object, issue.getFeature()));
            }
        };
        run(check, object, acceptor, parameters, monitor == null ? new NullProgressMonitor() : monitor);
        return reports;
    }

    private static <T> void run(BasicCheck<T> check, EObject object, ResultAcceptor acceptor,
        ICheckParameters parameters, IProgressMonitor monitor)
    {
        T context = check.prepareContext(object, parameters, monitor);
        check.check(object, acceptor, parameters, context, monitor);
    }

    private boolean getBoolean(String name)
    {
        String value = parameterDefinitions.stream()
            .filter(definition -> definition.getName().equals(name))
            .map(CheckParameterDefinition::getDefaultValue)
            .findFirst()
            .orElse(null);
        return Boolean.parseBoolean(value);
    }

    /**
     * An issue reported by the check: its message, the object it is on (the checked object for an
     * {@link Issue}) and the feature, {@code null} for the whole object.
     */
    public record Report(String message, EObject object, EStructuralFeature feature)
    {
    }
}
