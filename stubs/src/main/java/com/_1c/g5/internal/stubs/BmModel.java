// Stand-in for the host IDE's API: the BM model of one V8 project, read from its .mdo files.
package com._1c.g5.internal.stubs;

import com._1c.g5.v8.bm.core.IBmEngine;
import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.AbstractBmTask;
import com._1c.g5.v8.bm.integration.IBmContext;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * The BM model of a V8 project: a resource set holding the project's {@code src/**.mdo} files, read
 * on first use and read again, file by file, after a file changes on disk (not after the model's
 * own saves). The model is its own {@link IBmEngine}, found by the model objects as the adapter of
 * that type on the resource set.
 * <p>
 * One transaction runs at a time; it works on the model's objects themselves. A writing transaction
 * that commits saves the resources changed since the last save to their files, after the model is
 * released; one that fails reads the changed resources again from their files.
 */
public class BmModel
    extends AdapterImpl
    implements IBmModel, IBmEngine
{
    private static final String CONFIGURATION_PATH = "src/Configuration/Configuration.mdo"; //$NON-NLS-1$

    private final IProject project;
    private final ResourceSet resourceSet = new ResourceSetImpl();
    private final ReentrantLock lock = new ReentrantLock();
    private final ThreadLocal<BmTransaction> current = new ThreadLocal<>();
    private final Set<IFile> staleFiles = ConcurrentHashMap.newKeySet();
    private final Set<IFile> ownWrites = ConcurrentHashMap.newKeySet();
    /** FQNs given to top objects that their names cannot express; guarded by the lock. */
    private final Map<EObject, String> fqns = new HashMap<>();
    /** Guarded by the lock. */
    private boolean loaded;
    /** Transactions whose files are being written; guarded by this. */
    private int writing;
    /** Tickets of the commits with files to write, given and written in commit order; guarded by this. */
    private long committed;
    private long written;

    BmModel(IProject project)
    {
        this.project = project;
        resourceSet.eAdapters().add(this);
    }

    @Override
    public boolean isAdapterForType(Object type)
    {
        return type == IBmEngine.class;
    }

    IProject getProject()
    {
        return project;
    }

    /**
     * Detaches the model from its objects: they are then held by no model.
     */
    void dispose()
    {
        resourceSet.eAdapters().remove(this);
    }

    @Override
    public IBmContext getGlobalContext()
    {
        return this;
    }

    @Override
    public <T> T execute(AbstractBmTask<T> task)
    {
        return run(task, false, true);
    }

    @Override
    public <T> T executeReadonlyTask(AbstractBmTask<T> task, boolean wait)
    {
        return run(task, true, wait);
    }

    @Override
    public IBmEngine getEngine()
    {
        return this;
    }

    @Override
    public IBmTransaction getCurrentTransaction()
    {
        return current.get();
    }

    @Override
    public IBmTransaction beginReadOnlyTransaction(boolean wait)
    {
        return begin(true, wait);
    }

    @Override
    public Resource getExternalResource(URI uri)
    {
        return read(() -> resourceSet.getResource(uri.trimFragment(), false));
    }

    /**
     * @return the object of {@code src/Configuration/Configuration.mdo}, {@code null} when there is none
     */
    Configuration getConfiguration()
    {
        return read(() -> {
            Resource resource = resourceSet.getResource(uriOf(project.getFile(CONFIGURATION_PATH)), false);
            return resource != null && !resource.getContents().isEmpty()
                && resource.getContents().get(0) instanceof Configuration configuration ? configuration : null;
        });
    }

    /**
     * @return every language the model holds
     */
    List<Language> getLanguages()
    {
        return read(() -> {
            List<Language> languages = new ArrayList<>();
            for (TreeIterator<?> iterator = resourceSet.getAllContents(); iterator.hasNext();)
            {
                if (iterator.next() instanceof Language language)
                {
                    languages.add(language);
                }
            }
            return languages;
        });
    }

    /**
     * Notes that a {@code .mdo} file of the project was added, changed or removed: unless the model
     * wrote it, it is read again on the model's next use.
     */
    void fileChanged(IFile file)
    {
        if (!ownWrites.remove(file))
        {
            staleFiles.add(file);
        }
    }

    /**
     * Waits until no transaction runs and the files of the committed ones are written.
     *
     * @param timeout the longest wait in milliseconds
     * @return {@code false} when the time ran out
     */
    boolean waitIdle(long timeout) throws InterruptedException
    {
        long now = System.currentTimeMillis();
        long deadline = now + Math.min(timeout, Long.MAX_VALUE - now);
        if (!lock.tryLock(timeout, TimeUnit.MILLISECONDS))
        {
            return false;
        }
        lock.unlock();
        synchronized (this)
        {
            while (writing > 0)
            {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0)
                {
                    return false;
                }
                wait(left);
            }
        }
        return true;
    }

    private <T> T read(Supplier<T> reader)
    {
        lock.lock();
        try
        {
            refresh();
            return reader.get();
        }
        finally
        {
            lock.unlock();
        }
    }

    private <T> T run(AbstractBmTask<T> task, boolean readOnly, boolean wait)
    {
        BmTransaction transaction = begin(readOnly, wait);
        T result;
        try
        {
            result = task.execute(transaction, new NullProgressMonitor());
        }
        catch (RuntimeException | Error e)
        {
            end(transaction, false);
            throw e;
        }
        transaction.commit();
        return result;
    }

    private BmTransaction begin(boolean readOnly, boolean wait)
    {
        if (current.get() != null)
        {
            throw new IllegalStateException("A transaction of the model of " + project.getName() //$NON-NLS-1$
                + " already runs in this thread"); //$NON-NLS-1$
        }
        if (wait)
        {
            lock.lock();
        }
        else if (!lock.tryLock())
        {
            throw new IllegalStateException("The model of " + project.getName() + " is in use"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        try
        {
            refresh();
        }
        catch (RuntimeException e)
        {
            lock.unlock();
            throw e;
        }
        BmTransaction transaction = new BmTransaction(this, readOnly);
        current.set(transaction);
        return transaction;
    }

    /**
     * Ends the calling thread's transaction: keeps (and for a writing one, saves) or drops the
     * changes of the model's resources.
     */
    void end(BmTransaction transaction, boolean keepChanges)
    {
        if (!isCurrent(transaction))
        {
            throw new IllegalStateException("The transaction does not run in this thread"); //$NON-NLS-1$
        }
        Map<IFile, byte[]> contents = new LinkedHashMap<>();
        boolean ended = false;
        long ticket = 0;
        try
        {
            for (Resource resource : new ArrayList<>(resourceSet.getResources()))
            {
                if (!resource.isModified())
                {
                    continue;
                }
                if (!keepChanges)
                {
                    resource.unload();
                    load(resource);
                }
                else if (!transaction.isReadOnly())
                {
                    contents.put(fileOf(resource), save(resource));
                }
            }
            if (!keepChanges)
            {
                fqns.clear();
            }
            ended = true;
        }
        finally
        {
            current.remove();
            if (ended)
            {
                // counted before the lock is released, so that waitIdle sees the files to write
                synchronized (this)
                {
                    writing++;
                    ticket = contents.isEmpty() ? 0 : ++committed;
                }
            }
            lock.unlock();
        }
        write(contents, ticket);
    }

    /**
     * @return whether the transaction runs in the calling thread
     */
    boolean isCurrent(BmTransaction transaction)
    {
        return current.get() == transaction;
    }

    IBmObject getObject(URI uri)
    {
        EObject object = resourceSet.getEObject(uri.hasFragment() ? uri : uri.appendFragment("/"), false); //$NON-NLS-1$
        return object instanceof IBmObject bmObject ? bmObject : null;
    }

    IBmObject getTopObject(String fqn)
    {
        for (Resource resource : resourceSet.getResources())
        {
            for (EObject root : resource.getContents())
            {
                if (root instanceof IBmObject top && fqn.equals(fqns.getOrDefault(top, top.bmGetFqn())))
                {
                    return top;
                }
            }
        }
        return null;
    }

    /**
     * Gives a top object a new FQN: a name when the FQN is {@code <class name>.<name>} and the
     * object's FQN has this form, otherwise an FQN the model keeps for it. The object's resource is
     * changed either way.
     */
    void setFqn(IBmObject object, String fqn)
    {
        Resource resource = object.eResource();
        if (resource == null || resource.getResourceSet() != resourceSet || !object.bmIsTop())
        {
            throw new IllegalArgumentException(EcoreUtil.getURI(object) + " is not a top object of the model of " //$NON-NLS-1$
                + project.getName());
        }
        String prefix = object.eClass().getName() + '.';
        String ownFqn = object.bmGetFqn();
        if (object instanceof MdObject mdObject && ownFqn != null && ownFqn.startsWith(prefix)
            && fqn.startsWith(prefix) && fqn.length() > prefix.length())
        {
            mdObject.setName(fqn.substring(prefix.length()));
            fqns.remove(object);
        }
        else if (fqn.equals(ownFqn))
        {
            fqns.remove(object);
        }
        else
        {
            fqns.put(object, fqn);
        }
        resource.setModified(true);
    }

    @SuppressWarnings("unchecked")
    <T> T toModelObject(T object)
    {
        if (!(object instanceof EObject eObject) || eObject.eResource() != null
            && eObject.eResource().getResourceSet() == resourceSet)
        {
            return object;
        }
        URI uri = EcoreUtil.getURI(eObject);
        EObject modelObject = resourceSet.getEObject(uri, false);
        if (modelObject == null)
        {
            throw new IllegalArgumentException(uri + " is not an object of the model of " + project.getName()); //$NON-NLS-1$
        }
        return (T)modelObject;
    }

    /**
     * Reads the project's files on first use, then those changed on disk since. The caller holds the
     * lock.
     */
    private void refresh()
    {
        if (!loaded)
        {
            List<IFile> files = new ArrayList<>();
            IFolder src = project.getFolder("src"); //$NON-NLS-1$
            try
            {
                if (src.exists())
                {
                    src.accept(resource -> {
                        if (resource instanceof IFile file && "mdo".equals(file.getFileExtension())) //$NON-NLS-1$
                        {
                            files.add(file);
                        }
                        return true;
                    });
                }
            }
            catch (CoreException e)
            {
                throw new IllegalStateException("Cannot list the files of " + project.getName(), e); //$NON-NLS-1$
            }
            staleFiles.clear();
            resourceSet.getResources().clear();
            for (IFile file : files)
            {
                load(resourceSet.createResource(uriOf(file)));
            }
            loaded = true;
            return;
        }
        for (IFile file : staleFiles)
        {
            staleFiles.remove(file);
            URI uri = uriOf(file);
            Resource resource = resourceSet.getResource(uri, false);
            if (resource == null && file.exists())
            {
                resource = resourceSet.createResource(uri);
            }
            if (resource != null)
            {
                resource.unload();
                if (file.exists())
                {
                    load(resource);
                }
                else
                {
                    resourceSet.getResources().remove(resource);
                }
            }
        }
    }

    private static void load(Resource resource)
    {
        try
        {
            resource.load(null);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read " + resource.getURI(), e); //$NON-NLS-1$
        }
        resource.setTrackingModification(true);
    }

    private static byte[] save(Resource resource)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            resource.save(out, null);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot save " + resource.getURI(), e); //$NON-NLS-1$
        }
        resource.setModified(false);
        return out.toByteArray();
    }

    /**
     * Writes the saved resources to their files, outside the lock: writing a workspace file may wait
     * for a thread that waits for the model. The files of a commit are written after those of the
     * commits before it, so that a file never ends with older bytes than the model holds.
     */
    private void write(Map<IFile, byte[]> contents, long ticket)
    {
        try
        {
            awaitTurn(ticket);
            for (Map.Entry<IFile, byte[]> entry : contents.entrySet())
            {
                IFile file = entry.getKey();
                ownWrites.add(file);
                try
                {
                    if (file.exists())
                    {
                        file.setContents(new ByteArrayInputStream(entry.getValue()), IResource.FORCE, null);
                    }
                    else
                    {
                        file.create(new ByteArrayInputStream(entry.getValue()), IResource.FORCE, null);
                    }
                }
                catch (CoreException e)
                {
                    ownWrites.remove(file);
                    throw new IllegalStateException("Cannot write " + file.getFullPath(), e); //$NON-NLS-1$
                }
            }
        }
        finally
        {
            synchronized (this)
            {
                writing--;
                written = Math.max(written, ticket);
                notifyAll();
            }
        }
    }

    private synchronized void awaitTurn(long ticket)
    {
        boolean interrupted = false;
        while (ticket > written + 1)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                interrupted = true;
            }
        }
        if (interrupted)
        {
            Thread.currentThread().interrupt();
        }
    }

    private static URI uriOf(IFile file)
    {
        return URI.createPlatformResourceURI(file.getFullPath().toString(), true);
    }

    private static IFile fileOf(Resource resource)
    {
        return ResourceLookup.toFile(resource.getURI());
    }
}
