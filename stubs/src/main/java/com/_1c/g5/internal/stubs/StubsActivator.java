// Stand-in for the host IDE's API: starts the stand-in and registers its services in OSGi.
package com._1c.g5.internal.stubs;

import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupportProvider;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProjectManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IDerivedDataManagerProvider;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com._1c.g5.v8.dt.lifecycle.IServicesOrchestrator;
import com._1c.g5.v8.dt.lifecycle.ServicesOrchestrator;
import com._1c.g5.v8.dt.metadata.mdclass.impl.MdClassResourceFactoryImpl;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers the host models and the {@code .mdo} resource factory, the stand-in's services in the
 * OSGi registry, and starts the lifecycle engine, which then starts the open V8 projects.
 */
public class StubsActivator
    implements BundleActivator
{
    private final List<ServiceRegistration<?>> registrations = new ArrayList<>();
    private BmModelManager models;
    private ServicesOrchestrator orchestrator;

    @Override
    public void start(BundleContext context) throws Exception
    {
        MdClassResourceFactoryImpl.register();

        models = new BmModelManager();
        ResourcesPlugin.getWorkspace().addResourceChangeListener(models,
            IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
        register(context, models, IBmModelManager.class, IDerivedDataManagerProvider.class);

        V8ProjectManager projects = new V8ProjectManager(models);
        register(context, projects, IV8ProjectManager.class, IDtProjectManager.class,
            IConfigurationProjectManager.class, IConfigurationProvider.class);
        register(context, new ResourceLookup(), IResourceLookup.class, IProjectFileSystemSupportProvider.class,
            IQualifiedNameFilePathConverter.class);
        register(context, new WorkspaceOrchestrator(), IWorkspaceOrchestrator.class);
        register(context, new RuntimeVersionSupport(), IRuntimeVersionSupport.class);

        orchestrator = new ServicesOrchestrator(context, projects);
        register(context, orchestrator, IServicesOrchestrator.class);
        orchestrator.activate();
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        orchestrator.deactivate();
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(models);
        for (int i = registrations.size() - 1; i >= 0; i--)
        {
            registrations.get(i).unregister();
        }
        registrations.clear();
    }

    private void register(BundleContext context, Object service, Class<?>... types)
    {
        String[] names = Arrays.stream(types).map(Class::getName).toArray(String[]::new);
        registrations.add(context.registerService(names, service, null));
    }
}
