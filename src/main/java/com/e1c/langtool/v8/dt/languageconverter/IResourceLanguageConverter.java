/*
 * Contract for converting one model object, found by URI, for the given languages through a
 * translation storage. Converters are chosen by EMF package.
 */
package com.e1c.langtool.v8.dt.languageconverter;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;

public interface IResourceLanguageConverter {

    public boolean isSupported(EPackage ePackage);

    /**
     * Tells callers whether process must be given an open BM transaction.
     */
    public boolean isNeedTransaction();

    public void process (IBmTransaction bmTransaction,
            URI mdObjectURI,
            String defaultLanguageCode,
            Set<TranslateLanguage> convertibleLanguages,
            ITranslationStorageProvider.Storage storage,
            IProgressMonitor progressMonitor);
}
