package com.e1c.langtool.v8.dt.settings.model;

import com.e1c.langtool.v8.dt.settings.model.impl.TranslatedProjectFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the objects of {@link TranslatedProjectPackage}.
 */
public interface TranslatedProjectFactory
    extends EFactory
{
    /** The factory. */
    TranslatedProjectFactory eINSTANCE = TranslatedProjectFactoryImpl.init();

    /**
     * @return a new translated project
     */
    V8TranslatedProject createV8TranslatedProject();
}
