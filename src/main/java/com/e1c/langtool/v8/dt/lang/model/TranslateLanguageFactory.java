package com.e1c.langtool.v8.dt.lang.model;

import com.e1c.langtool.v8.dt.lang.model.impl.TranslateLanguageFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the objects of {@link TranslateLanguagePackage}.
 */
public interface TranslateLanguageFactory
    extends EFactory
{
    /** The factory. */
    TranslateLanguageFactory eINSTANCE = TranslateLanguageFactoryImpl.init();

    /**
     * @return a new language, its option {@code MODEL_AND_INTERFACE}
     */
    V8TranslateLanguage createV8TranslateLanguage();
}
