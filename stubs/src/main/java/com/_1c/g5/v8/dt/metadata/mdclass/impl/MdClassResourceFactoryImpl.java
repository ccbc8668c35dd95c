// Stand-in for the host IDE's API: the resource factory of .mdo files and the registration of the host's models.
package com._1c.g5.v8.dt.metadata.mdclass.impl;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

/**
 * Creates {@link MdClassResourceImpl} resources for {@code .mdo} files.
 */
public class MdClassResourceFactoryImpl
    extends ResourceFactoryImpl
{
    /**
     * The file extension of metadata object files.
     */
    public static final String EXTENSION = "mdo"; //$NON-NLS-1$

    /**
     * Registers the mcore and mdclass packages in {@link EPackage.Registry#INSTANCE} and this
     * factory for the {@code mdo} extension in {@link Resource.Factory.Registry#INSTANCE}.
     */
    public static void register()
    {
        EPackage.Registry.INSTANCE.put(McorePackage.eNS_URI, McorePackage.eINSTANCE);
        EPackage.Registry.INSTANCE.put(MdClassPackage.eNS_URI, MdClassPackage.eINSTANCE);
        Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(EXTENSION,
            new MdClassResourceFactoryImpl());
    }

    @Override
    public Resource createResource(URI uri)
    {
        return new MdClassResourceImpl(uri);
    }
}
