// Stand-in for the host IDE's API: maps model objects to workspace files and files to qualified names.
package com._1c.g5.internal.stubs;

import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupport;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupportProvider;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.naming.QualifiedName;

/**
 * Maps model objects to the workspace files of their resources ({@code platform:/resource/} URIs),
 * and the {@code .mdo} files of a V8 project's layout to the qualified names of their top objects:
 * {@code src/Configuration/Configuration.mdo} holds {@code Configuration};
 * {@code src/<Type>s/<Name>/<Name>.mdo} holds {@code <Type>.<Name>} for a metadata class
 * {@code <Type>}, e.g. {@code src/Catalogs/Products/Products.mdo} holds {@code Catalog.Products}.
 */
public class ResourceLookup
    implements IResourceLookup, IProjectFileSystemSupportProvider, IQualifiedNameFilePathConverter
{
    private static final String SRC = "src"; //$NON-NLS-1$
    private static final String MDO = "mdo"; //$NON-NLS-1$
    private static final String CONFIGURATION = "Configuration"; //$NON-NLS-1$

    /**
     * @return the workspace file of a {@code platform:/resource/} URI, {@code null} for another URI
     */
    static IFile toFile(URI uri)
    {
        if (uri == null || !uri.isPlatformResource())
        {
            return null;
        }
        IPath path = new Path(uri.trimFragment().toPlatformString(true));
        return path.segmentCount() < 2 ? null : ResourcesPlugin.getWorkspace().getRoot().getFile(path);
    }

    /**
     * @return the URI of the object's resource (of the object a proxy stands for), {@code null} when
     *     it has none
     */
    static URI uriOf(EObject object)
    {
        if (object == null)
        {
            return null;
        }
        if (object.eIsProxy())
        {
            return ((InternalEObject)object).eProxyURI();
        }
        Resource resource = object.eResource();
        return resource == null ? null : resource.getURI();
    }

    @Override
    public IProject getProject(EObject object)
    {
        IFile file = getPlatformResource(object);
        return file == null ? null : file.getProject();
    }

    @Override
    public IFile getPlatformResource(URI uri)
    {
        return toFile(uri);
    }

    @Override
    public IFile getPlatformResource(EObject object)
    {
        return toFile(uriOf(object));
    }

    @Override
    public IProjectFileSystemSupport getProjectFileSystemSupport(IProject project)
    {
        return object -> {
            IFile file = getPlatformResource(object);
            return file != null && file.getProject().equals(project) ? file.getProjectRelativePath() : null;
        };
    }

    @Override
    public QualifiedName getFqn(IFile file)
    {
        return getFqn(file.getProjectRelativePath());
    }

    @Override
    public QualifiedName getFqn(IPath path)
    {
        if (!MDO.equals(path.getFileExtension()) || !SRC.equals(path.segment(0)))
        {
            return null;
        }
        String name = path.removeFileExtension().lastSegment();
        if (path.segmentCount() == 3 && CONFIGURATION.equals(path.segment(1)) && CONFIGURATION.equals(name))
        {
            return QualifiedName.create(CONFIGURATION);
        }
        String folder = path.segment(1);
        if (path.segmentCount() != 4 || !name.equals(path.segment(2)) || !folder.endsWith("s")) //$NON-NLS-1$
        {
            return null;
        }
        String type = folder.substring(0, folder.length() - 1);
        EClassifier eClass = MdClassPackage.eINSTANCE.getEClassifier(type);
        return eClass instanceof EClass && MdClassPackage.Literals.MD_OBJECT.isSuperTypeOf((EClass)eClass)
            ? QualifiedName.create(type, name) : null;
    }
}
