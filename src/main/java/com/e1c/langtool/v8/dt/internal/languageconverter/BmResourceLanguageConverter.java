/*
 * Makes a BM top object count as changed by renaming it inside a transaction and then renaming it
 * back. isSupported accepts an EPackage when it owns one of the localizable BM EClasses.
 * isNeedTransaction always returns true, so callers pass a transaction to process. process finds
 * the object by URI in that transaction and updates its FQN twice, ending at the original value;
 * it does not read the default language, languages or storage arguments.
 */
package com.e1c.langtool.v8.dt.internal.languageconverter;

import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.bm.core.IBmTransaction;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.languageconverter.IResourceLanguageConverter;
import com.e1c.langtool.v8.dt.settings.LocalizableTopEObjects;
import com.google.inject.Inject;

import java.util.Set;
import java.util.UUID;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;

/**
 * EMF URI based language converters
 *
 */
public class BmResourceLanguageConverter
    implements IResourceLanguageConverter
{
    @Inject
    private LocalizableTopEObjects localizableTopEObjects;

    public BmResourceLanguageConverter()
    {
    }

    @Override
    public boolean isSupported(EPackage ePackage)
    {
        // Compares each localizable BM EClass's package with the given one by equals and stops at
        // the first match.
        return localizableTopEObjects.getBmEClass().stream().anyMatch(e -> e.getEPackage().equals(ePackage));
    }

    @Override
    public boolean isNeedTransaction()
    {
        return true;
    }

    @Override
    public void process(IBmTransaction transaction, URI objectURI, String defaultLanguageCode,
        Set<TranslateLanguage> languages, ITranslationStorageProvider.Storage storage, IProgressMonitor monitor)
    {
        Assert.isNotNull(transaction, "Transaction shall not be null."); //$NON-NLS-1$

        IBmObject transactionalObject = transaction.getObjectByUri(objectURI);
        // A URI with no object in this transaction is skipped without error.
        if (transactionalObject != null)
        {
            monitor.subTask("Updating " + transactionalObject.bmGetFqn()); //$NON-NLS-1$

            String fqn = transactionalObject.bmGetFqn();
            // A random UUID suffix makes the temporary FQN differ from the current one, for
            // example "Catalog.Goods" becomes "Catalog.Goods" plus a UUID. The next call restores
            // the original name.
            transaction.updateTopObjectFqn(transactionalObject, fqn + UUID.randomUUID().toString());
            transaction.updateTopObjectFqn(transactionalObject, fqn);
        }
    }
}
