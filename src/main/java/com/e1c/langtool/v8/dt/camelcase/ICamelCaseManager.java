/*
 * Service contract, named by SERVICE_NAME, that returns the camel-case interface provider for a
 * translating project.
 */
package com.e1c.langtool.v8.dt.camelcase;

import com.e1c.langtool.platform.ITranslatingProject;

import org.eclipse.jdt.annotation.NonNull;

public interface ICamelCaseManager
{
	String SERVICE_NAME = "CamelCaseManager"; //$NON-NLS-N$

	ICamelCaseInterfaceProvider get(@NonNull ITranslatingProject project);

}
