// Stand-in for the host IDE's API: descriptions of the platform's types, methods and properties.
package com._1c.g5.v8.dt.platform;

import com._1c.g5.v8.dt.platform.version.Version;

import java.util.function.Predicate;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Describes the platform objects of one mcore class (types, global methods, global properties),
 * each under its English name.
 */
public interface IEObjectProvider
{
    /**
     * @param filter the descriptions to keep, {@code null} for all
     * @return the descriptions of the provider's objects
     */
    Iterable<IEObjectDescription> getEObjectDescriptions(Predicate<IEObjectDescription> filter);

    /**
     * @param name the English name of an object
     * @return its description, {@code null} when the provider has no object of that name
     */
    IEObjectDescription getEObjectDescription(String name);

    /**
     * The providers by mcore class and runtime version.
     */
    interface Registry
    {
        Registry INSTANCE = new PlatformTypesRegistry();

        /**
         * @param eClass the mcore class of the objects, e.g. {@code McorePackage.Literals.TYPE_ITEM}
         * @param version the runtime version; the stand-in has the same platform data for every version
         * @return the provider of the platform objects of that class (or a subclass)
         */
        IEObjectProvider get(EClass eClass, Version version);
    }
}
