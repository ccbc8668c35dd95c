/*
 * Supplies one translation storage segment, "platform", for every project and creates that
 * segment's ContextDefStorage lazily through the plugin's injector. Each storage is cached per
 * project, so later requests return the same instance. Any other segment yields null, and the miss
 * is logged as a warning when the plugin's context-definition debug flag is set.
 */
package com.e1c.langtool.v8.dt.storage;

import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

public class ContextDefStorageProvider implements ITranslationStorageProvider
{

    public static final String PROVIDER_ID = "com.e1c.langtool.v8.dt.storage"; //$NON-NLS-1$

    public static final String SEGMENT = "platform"; //$NON-NLS-1$

    /**
     * Keeps one storage per project. A ConcurrentHashMap with computeIfAbsent creates and
     * initializes each entry at most once, even when requests arrive concurrently.
     */
    private Map<IProject, Storage> storages = Maps.newConcurrentMap();

    @Override
    public String getProviderId()
    {
        return PROVIDER_ID;
    }

    @Override
    public boolean isActive()
    {
        return true;
    }

    /**
     * Does nothing and ignores the segments argument, because storages are built on demand in
     * getStorage.
     */
    @Override
    public void initialize(IProject project, List<String> segments)
    {
    }

    @Override
    public List<String> getStorageSegments(IProject project)
    {
        return Arrays.asList(SEGMENT);
    }

    @Override
    public String getStorageDescription(IProject project, String segment)
    {
        if (SEGMENT.equals(segment))
        {
            return Messages.ContextDefStorageProvider_Platform_context_definition;
        }
        else
        {
            return null;
        }
    }

    @Override
    public Storage getStorage(IProject project, String segment)
    {
        if (SEGMENT.equals(segment))
        {
            // The storage is initialized inside the mapping function, so other callers never
            // receive it before initialize(project) has run.
            return storages.computeIfAbsent(project, p ->
            {
                ContextDefStorage contextDef = DtPlugin.getDefault().getInjector()
                    .getInstance(ContextDefStorage.class);
                contextDef.initialize(project);
                return contextDef;
            });
        }
        else if (DtPlugin.DEBUG_CONTEXT_DEF)
        {
            String message = MessageFormat.format(
                "Translation storage {0} requested for project \"{1}\" and segment: \"{2}\" but not found", PROVIDER_ID, //$NON-NLS-1$
                project, segment);
            IStatus status = DtPlugin.createWarningStatus(message);
            DtPlugin.log(status);
        }

        return null;
    }

}
