/*
 * Checks that the converter registry returns the BM resource converter for the metadata class
 * package and no converter for the translate-language package. It then runs that converter inside
 * a BM task on the Products catalog of project P. The file's modification stamp and contents then
 * show that the object was saved again and kept its name.
 */
package com.e1c.langtool.v8.dt.internal.languageconverter;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com.e1c.langtool.v8.dt.TestProjects;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.e1c.langtool.v8.dt.lang.model.TranslateLanguagePackage;
import com.e1c.langtool.v8.dt.languageconverter.ILanguageConverterRegistry;
import com.e1c.langtool.v8.dt.languageconverter.IResourceLanguageConverter;
import com.e1c.langtool.v8.dt.languageconverter.LanguageConverter.LanguageConverterTask;

/**
 * The contributed resource converter is found for the package of localizable BM top objects
 * and, run in a BM task, has the object saved again under its own FQN.
 */
public class BmResourceLanguageConverterTest
{
    private IProject p;

    @Before
    public void importP() throws Exception
    {
        p = TestProjects.importProject("P", "P"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @After
    public void deleteP() throws Exception
    {
        TestProjects.delete(p);
    }

    @Test
    public void registryFindsConverterForLocalizablePackageAndItRunsInBmTask() throws Exception
    {
        ILanguageConverterRegistry registry =
            DtPlugin.getDefault().getInjector().getInstance(ILanguageConverterRegistry.class);
        IResourceLanguageConverter converter = registry.getResourceLanguageConverter(MdClassPackage.eINSTANCE);
        assertTrue(converter instanceof BmResourceLanguageConverter);
        // The converter asks for a transaction, which is why it runs through the BM global context
        // below.
        assertTrue(converter.isNeedTransaction());
        // No converter is registered for the language model package, so the lookup yields null.
        assertNull(registry.getResourceLanguageConverter(TranslateLanguagePackage.eINSTANCE));

        IFile products = p.getFile("src/Catalogs/Products/Products.mdo"); //$NON-NLS-1$
        // Recorded before the task runs; a changed stamp afterwards proves the file was written
        // again.
        long stamp = products.getModificationStamp();
        // The "/" fragment in EMF addresses the resource's first root object, here the catalog.
        URI uri = URI.createPlatformResourceURI(products.getFullPath().toString(), true).appendFragment("/"); //$NON-NLS-1$
        // The task receives the converter, the single object URI, the language code "ru", an empty
        // set and null.
        TestProjects.service(IBmModelManager.class).getModel(p).getGlobalContext()
            .execute(new LanguageConverterTask(converter, Set.of(uri), "ru", Set.of(), null)); //$NON-NLS-1$

        assertNotEquals(stamp, products.getModificationStamp());
        // After the save, the file still names the object "Products".
        assertTrue(Files.readString(Paths.get(products.getLocationURI())).contains("name=\"Products\"")); //$NON-NLS-1$
    }
}
