package com.e1c.langtool.v8.dt.projectsettings;

import org.eclipse.emf.ecore.util.BasicExtendedMetaData;

/**
 * The XML names of the language ({@code .tlx}) and translated-project ({@code .tpx}) manifests:
 * the names of the model's classes and features, looked up in the global package registry.
 */
public class MdExtendedMetaData extends BasicExtendedMetaData {
}
