/*
 * Builds a small Xtext node model by hand and uses it to test the Xtext helpers. The constructor
 * lays out the leaves of "Hello big world", puts one of them inside a nested composite node, and
 * attaches the root to a bare EObject. The tests check three things. Leaf walking stops as soon as
 * the visitor returns false. An editor subclass replaces leaf text and reports ERROR and CANCEL
 * statuses. A Guice module binds types to services found in the resource service provider registry
 * by file extension.
 */
package com.e1c.langtool.v8.dt.xtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.impl.NodeModelBuilder;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.junit.Test;

import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.ProvisionException;

/**
 * The Xtext helpers offered to other bundles.
 */
@SuppressWarnings("nls")
public class XtextUtilsTest
{
    /** "Hello big world": leaves Hello, " ", big (in a composite node), " ", world. */
    private final EObject model = EcoreFactory.eINSTANCE.createEObject();
    private final ICompositeNode root;

    public XtextUtilsTest()
    {
        NodeModelBuilder builder = new NodeModelBuilder();
        root = builder.newRootNode("Hello big world");
        // Offsets index into the root text: Hello is 0..5, the space is 5..6, big is 6..9, the
        // space is 9..10 and world is 10..15; the true flag marks the two spaces as hidden leaves.
        builder.newLeafNode(0, 5, null, false, null, root);
        builder.newLeafNode(5, 1, null, true, null, root);
        // Putting big inside a composite child means the walk must descend below the root to reach
        // it.
        builder.newLeafNode(6, 3, null, false, null, builder.newCompositeNode(null, 0, root));
        builder.newLeafNode(9, 1, null, true, null, root);
        builder.newLeafNode(10, 5, null, false, null, root);
        // Links the tree to model, the object every Editor in these tests is built from.
        builder.associateWithSemanticElement(root, model);
    }

    @Test
    public void leavesAreVisitedInOrderUntilTheVisitorStops()
    {
        List<String> leaves = new ArrayList<>();
        // ArrayList.add returns true, so the visitor's result depends only on the text: it returns
        // false at big and the walk ends after the third leaf, with the hidden space still
        // visited.
        ParseTreeVisitor untilBig = leaf -> leaves.add(leaf.getText()) && !"big".equals(leaf.getText());
        XtextUtils.walkParseTree(root, untilBig);
        assertEquals(List.of("Hello", " ", "big"), leaves);
        // The list is cleared so the walker's run is checked on its own leaves alone.
        leaves.clear();
        new ParseTreeWalker(untilBig).accept(root);
        assertEquals(List.of("Hello", " ", "big"), leaves);
    }

    @Test
    public void editorReplacesLeafText()
    {
        Editor editor = new Editor(1);
        assertTrue(editor.process(new NullProgressMonitor()).isOK());
        assertEquals("Hello small world", editor.getProcessedText());
        // The source text stays as built while the processed text carries the replacement.
        assertEquals("Hello big world", editor.getSourceText());

        // Editor(2) adds the same replacement of big twice, and the test expects ERROR.
        assertEquals(IStatus.ERROR, new Editor(2).process(new NullProgressMonitor()).getSeverity());

        IProgressMonitor cancelled = new NullProgressMonitor();
        MonitorBasedCancelIndicator indicator = new MonitorBasedCancelIndicator(cancelled);
        // The indicator reads the monitor each time it is asked, so cancelling afterwards still
        // shows.
        assertFalse(indicator.isCanceled());
        cancelled.setCanceled(true);
        assertTrue(indicator.isCanceled());
        assertEquals(IStatus.CANCEL, new Editor(1).process(cancelled).getSeverity());
    }

    @Test
    public void rspModuleBindsServiceOfTheFileExtension()
    {
        Runnable service = () -> {
        };
        // The proxy returns service only when a call's first argument is Runnable.class, and null
        // for any other call, so a Callable lookup yields nothing.
        Object rsp = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IResourceServiceProvider.class },
            (proxy, method, args) -> args != null && args[0] == Runnable.class ? service : null);
        // The entry is removed in finally so the fake provider does not remain registered after
        // the test.
        IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().put("rsptest", rsp);
        try
        {
            Injector injector = Guice.createInjector(new AbstractRspModule(DtPlugin.getDefault())
            {
                @Override
                protected void doConfigure()
                {
                    bindToRspService(Runnable.class, "rsptest");
                    bindToRspService(Callable.class, "rsptest");
                    // No provider is registered under rspnone at all.
                    bindToRspService(Comparable.class, "rspnone");
                }
            });
            assertSame(service, injector.getInstance(Runnable.class));
            for (Class<?> missing : List.of(Callable.class, Comparable.class))
            {
                try
                {
                    injector.getInstance(missing);
                    fail(missing.getName());
                }
                catch (ProvisionException e)
                {
                    // Both the null service and the unknown extension are expected to fail with an
                    // IllegalStateException, which Guice wraps.
                    assertTrue(e.getCause() instanceof IllegalStateException);
                }
            }
        }
        finally
        {
            IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().remove("rsptest");
        }
    }

    /** Replaces the leaf "big" by "small", {@code times} times. */
    private final class Editor
        extends AbstractXtextObjectTextEditor
    {
        private final int times;

        Editor(int times)
        {
            super(model);
            this.times = times;
        }

        @Override
        protected MultiTextEditParseTreeVisitor createTreeVisitor(MultiTextEdit edit, EObject object,
            IProgressMonitor monitor)
        {
            return new MultiTextEditParseTreeVisitor(edit)
            {
                @Override
                public boolean visit(ILeafNode leaf)
                {
                    // The condition only holds for big, so Editor(1) adds one replacement and
                    // Editor(2) adds two; returning true keeps the walk going.
                    for (int i = 0; i < times && "big".equals(leaf.getText()); i++)
                    {
                        addReplaceIfNotEmpty(leaf, "small");
                    }
                    return true;
                }
            };
        }
    }
}
