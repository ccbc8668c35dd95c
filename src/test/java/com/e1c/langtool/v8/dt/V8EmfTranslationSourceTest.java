/*
 * Adapts a catalog read from the BM model of sample project P to TranslationSource through the
 * platform adapter manager. It then checks the project, file path and id the adapter reports, both
 * for the model object and for a detached copy of it.
 */
package com.e1c.langtool.v8.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;

import com.e1c.langtool.TranslationSource;

/**
 * A model object adapts, through the adapter factory of plugin.xml, to its translation source.
 */
public class V8EmfTranslationSourceTest
{
    @Test
    public void adapterGivesProjectPathAndIdOfObject() throws Exception
    {
        // The project is imported by this test alone and removed in finally, even when an
        // assertion fails.
        IProject p = TestProjects.importProject("P", "P"); //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            EObject catalog = TestProjects.topObject(p, "Catalog.Products"); //$NON-NLS-1$
            TranslationSource source = Platform.getAdapterManager().getAdapter(catalog, TranslationSource.class);
            assertSame(catalog, source.getSourceObject());
            assertEquals(p, source.getProject());
            // The path is relative to the project, pointing at the catalog's .mdo file under src.
            assertEquals(new Path("src/Catalogs/Products/Products.mdo"), source.getProjectRelativePath()); //$NON-NLS-1$
            assertEquals("Catalog.Products", source.getId()); //$NON-NLS-1$

            // an object outside any workspace file
            EObject copy = EcoreUtil.copy(catalog);
            source = Platform.getAdapterManager().getAdapter(copy, TranslationSource.class);
            assertNull(source.getProject());
            assertTrue(source.getProjectRelativePath().isEmpty());
            // Without a file, the id is expected to fall back to the copy's EMF URI text rather
            // than the FQN.
            assertEquals(EcoreUtil.getURI(copy).toString(), source.getId());
        }
        finally
        {
            TestProjects.delete(p);
        }
    }
}
