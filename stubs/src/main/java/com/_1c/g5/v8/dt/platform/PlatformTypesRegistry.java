// Stand-in for the host IDE's API: providers over the platform data file shipped with the stand-in.
package com._1c.g5.v8.dt.platform;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.NamedElement;
import com._1c.g5.v8.dt.platform.version.Version;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.EObjectDescription;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Reads {@code platform-types.xmi} (mcore XMI beside this class) once; each root object of the
 * file (a type, type set, global method or global property) is described by the provider of its
 * class and of each of its superclasses.
 */
final class PlatformTypesRegistry
    implements IEObjectProvider.Registry
{
    private static final String DATA_FILE = "platform-types.xmi"; //$NON-NLS-1$

    private volatile List<EObject> platformObjects;

    /**
     * The version is never read: every call filters the same loaded objects, while the real
     * registry answers with the platform data of the given runtime version.
     */
    @Override
    public IEObjectProvider get(EClass eClass, Version version)
    {
        List<IEObjectDescription> descriptions = new ArrayList<>();
        for (EObject object : getPlatformObjects())
        {
            if (eClass.isSuperTypeOf(object.eClass()))
            {
                descriptions.add(
                    EObjectDescription.create(QualifiedName.create(((NamedElement)object).getName()), object));
            }
        }
        return new Provider(descriptions);
    }

    private List<EObject> getPlatformObjects()
    {
        if (platformObjects == null)
        {
            synchronized (this)
            {
                if (platformObjects == null)
                {
                    platformObjects = load();
                }
            }
        }
        return platformObjects;
    }

    private static List<EObject> load()
    {
        ResourceSet resourceSet = new ResourceSetImpl();
        resourceSet.getPackageRegistry().put(McorePackage.eNS_URI, McorePackage.eINSTANCE);
        Resource resource = new XMIResourceImpl(URI.createURI(DATA_FILE));
        resourceSet.getResources().add(resource);
        try (InputStream input = PlatformTypesRegistry.class.getResourceAsStream(DATA_FILE))
        {
            if (input == null)
            {
                throw new IOException("Missing platform data " + DATA_FILE); //$NON-NLS-1$
            }
            resource.load(input, null);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return List.copyOf(resource.getContents());
    }

    /**
     * The descriptions of one class.
     */
    private static final class Provider
        implements IEObjectProvider
    {
        private final List<IEObjectDescription> descriptions;

        Provider(List<IEObjectDescription> descriptions)
        {
            this.descriptions = descriptions;
        }

        @Override
        public Iterable<IEObjectDescription> getEObjectDescriptions(Predicate<IEObjectDescription> filter)
        {
            return filter == null ? descriptions : descriptions.stream().filter(filter).toList();
        }

        @Override
        public IEObjectDescription getEObjectDescription(String name)
        {
            QualifiedName qualifiedName = QualifiedName.create(name);
            return descriptions.stream()
                .filter(description -> description.getName().equals(qualifiedName))
                .findFirst()
                .orElse(null);
        }
    }
}
