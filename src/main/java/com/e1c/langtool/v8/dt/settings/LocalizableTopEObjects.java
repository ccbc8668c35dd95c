/*
 * Collects the localizable top-object EClasses and their EPackages contributed through an Eclipse
 * extension point, resolves them once on first use and serves them as immutable lists.
 * loadTopObjects reads the raw contributions into a map from nsURI to class names paired with a
 * "bm" flag, and initRegistry resolves these against the global EPackage registry, logging and
 * skipping anything it cannot find. The public getters share one lazy initialization guarded by a
 * lock on the class object, and the two lists are filled together in one pass.
 */
package com.e1c.langtool.v8.dt.settings;

import com.e1c.langtool.common.Pair;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Singleton;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;

@Singleton
public class LocalizableTopEObjects
{
	/**
	 * Id of the extension point whose top-level elements carry a package nsURI and whose children
	 * name top-object classes.
	 */
	public static final String EXTENSION_POINT = "com.e1c.langtool.v8.dt.localizableTopEObjects"; //$NON-NLS-1$
	
	private static final String PACKAGE_URI = "uri"; //$NON-NLS-1$
	private static final String TOP_OBJECT_CLASS_NAME_ATTR = "className"; //$NON-NLS-1$
	private static final String TOP_OBJECT_BM_ATTR = "bm"; //$NON-NLS-1$
	
	/**
	 * Each resolved EClass paired with its "bm" flag; null until initRegistry runs, then an
	 * immutable list.
	 */
	private List<Pair<EClass, Boolean>> topObjectClasses;
	private List<EPackage> packages;
	
	public Collection<EClass> getAllEClass()
	{
		if (topObjectClasses == null)
		{
			synchronized (LocalizableTopEObjects.class)
			{
				if (topObjectClasses == null)
				{
					initRegistry();
				}
			}
		}
		// The lazy init fills both fields in one call, so after it the list is non-null and this
		// stream is a fresh copy of every resolved class, whatever its flag.
		return topObjectClasses.stream().map(Pair::getKey).collect(Collectors.toList());					
	}
	
	public Collection<EClass> getBmEClass()
	{
		if (topObjectClasses == null)
		{
			synchronized (LocalizableTopEObjects.class)
			{
				if (topObjectClasses == null)
				{
					initRegistry();
				}
			}
		}		
		// Keeps only the pairs whose flag is true.
		return topObjectClasses.stream().filter(Pair::getValue).map(Pair::getKey).collect(Collectors.toList());
	}

	public Collection<EClass> getNonBmEClass()
	{
		if (topObjectClasses == null)
		{
			synchronized (LocalizableTopEObjects.class)
			{
				if (topObjectClasses == null)
				{
					initRegistry();
				}
			}
		}		
		// The complement of getBmEClass: pairs whose flag is false, which includes classes
		// contributed with no "bm" attribute.
		return topObjectClasses.stream().filter(e -> !e.getValue()).map(Pair::getKey).collect(Collectors.toList());		
	}
	
	public Collection<EPackage> getAllEPackages()
	{
		if (packages == null)
		{
			synchronized (LocalizableTopEObjects.class)
			{
				if (packages == null)
				{
					// One initRegistry call also sets topObjectClasses, so a later call to any
					// class getter finds it filled.
					initRegistry();
				}
				else
				{
					return packages;
				}
			}
		}
		return packages;
	}
	
	private void initRegistry()
	{
		Map<String, Set<Pair<String, Boolean>>> entries = loadTopObjects();
		
		// Hash sets drop repeated packages, so the resulting lists follow no contribution order.
		Set<Pair<EClass, Boolean>> classes = Sets.newHashSet();
		Set<EPackage> packages = Sets.newHashSet();
		for (Entry<String, Set<Pair<String, Boolean>>> entry : entries.entrySet())
		{
            String uri = entry.getKey();
            EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(uri);
			if (ePackage == null)
			{
				// An nsURI missing from the EPackage registry is logged, and every class name
				// listed under it is skipped rather than failing the whole load.
				DtPlugin.log(DtPlugin.createErrorStatus(MessageFormat.format("Localizable Top Object's EPackage for nsURI: {0} not found", uri), null)); //$NON-NLS-1$
				continue;
			}
			packages.add(ePackage);
			
			for (Pair<String, Boolean> className : entry.getValue())
			{
            	EClassifier eClassifier = ePackage.getEClassifier(className.getKey());
            	// A name that resolves to null or to a non-class classifier such as a data type is
            	// logged and left out.
            	if (eClassifier instanceof EClass)
            	{
            		classes.add(new Pair<>((EClass)eClassifier, className.getValue()));
            	}
            	else
            	{
            		DtPlugin.log(DtPlugin.createErrorStatus(MessageFormat.format("Localizable Top Object's EClass name: {0} not found in nsURI: {1} ", className.getKey(), uri), null)); //$NON-NLS-1$
            	}				
			}
		}
		
		// Both fields are replaced by immutable copies, so callers cannot alter the shared lists.
		this.packages = ImmutableList.copyOf(packages);
		this.topObjectClasses = ImmutableList.copyOf(classes);
	}
	
	private Map<String, Set<Pair<String, Boolean>>> loadTopObjects()
	{
		Map<String, Set<Pair<String, Boolean>>> result = Maps.newHashMap();
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IConfigurationElement[] packageElements = extensionRegistry.getConfigurationElementsFor(LocalizableTopEObjects.EXTENSION_POINT);
		
		for (int i = 0; i < packageElements.length; i++)
		{
			IConfigurationElement element = packageElements[i];
			String uri = element.getAttribute(PACKAGE_URI);
			// An element with no uri is skipped together with all its class children.
			if (StringUtils.isNullOrEmpty(uri))
			{
				continue;
			}
			
			// Several contributions with the same nsURI merge into one set of class names.
			Set<Pair<String, Boolean>> topObjects = result.computeIfAbsent(uri, k -> Sets.newHashSet());
			IConfigurationElement[] classNames = element.getChildren();
			for (int j = 0; j < classNames.length; j++)
			{
				IConfigurationElement classNameElement = classNames[j];
				String className = classNameElement.getAttribute(TOP_OBJECT_CLASS_NAME_ATTR);
				// Boolean.parseBoolean returns false for a missing or non-"true" attribute, so
				// such a class counts as non-BM.
				boolean isBm = Boolean.parseBoolean(classNameElement.getAttribute(TOP_OBJECT_BM_ATTR));
				// Children with an empty or missing className are ignored.
				if (StringUtils.isNotEmpty(className))
				{
					topObjects.add(new Pair<>(className, isBm));
				}
			}
		}
		
		return result;
	}
}
