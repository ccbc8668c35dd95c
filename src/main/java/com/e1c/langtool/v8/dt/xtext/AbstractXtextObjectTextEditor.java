/*
 * Rewrites the source text of an Xtext model object. It copies the text of the object's parse node
 * into a document, and a subclass-supplied visitor collects ReplaceEdits into one MultiTextEdit
 * while the leaves are walked. The combined edit is then applied to the document. getProcessedText
 * reads the result, so process must run first. Cancellation is checked before the walk, after it
 * and after applying.
 */
package com.e1c.langtool.v8.dt.xtext;

import com.e1c.langtool.v8.dt.internal.DtPlugin;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

public abstract class AbstractXtextObjectTextEditor
	implements ITextProcessor
{

	private final EObject root;
	private IDocument document = null;

	public AbstractXtextObjectTextEditor(EObject root)
	{
		this.root = root;
	}

	@Override
	public IStatus process(IProgressMonitor monitor)
	{
		ICompositeNode tree = NodeModelUtils.getNode(root);
		// With no node there is no text to edit, and document stays null.
		if (tree == null || monitor.isCanceled())
		{
			return Status.CANCEL_STATUS;
		}

		// The document is set before the visitor check, so with a null visitor getProcessedText
		// returns the source text unchanged.
		document = new Document(tree.getText());

		MultiTextEdit edit = new MultiTextEdit();

		MultiTextEditParseTreeVisitor treeVisitor = createTreeVisitor(edit, root, monitor);
		if (treeVisitor == null)
		{
			return Status.OK_STATUS;
		}

		try
		{
			// ReplaceEdits that overlap raise MalformedTreeException while the visitor adds them,
			// inside this try block.
			XtextUtils.walkParseTree(tree, treeVisitor);

			if (monitor.isCanceled())
			{
				return Status.CANCEL_STATUS;
			}

			// If cancellation is seen after this point, the document already holds the edited
			// text.
			edit.apply(document);

			if (monitor.isCanceled())
			{
				return Status.CANCEL_STATUS;
			}

		}
		catch (MalformedTreeException | BadLocationException e)
		{
			URI uri = EcoreUtil.getURI(root);
			String message = MessageFormat.format("Cannot process text of object: {0}", uri); //$NON-NLS-1$
			IStatus status = DtPlugin.createErrorStatus(message, e);
			DtPlugin.log(status);
			return status;
		}
		finally
		{
			// The visitor's dispose clears the edit's children on every exit path, including
			// errors and cancellation.
			treeVisitor.dispose();
			dispose();
		}

		return Status.OK_STATUS;
	}

	protected abstract MultiTextEditParseTreeVisitor createTreeVisitor(MultiTextEdit edit,
																		EObject root,
																		IProgressMonitor monitor);

	protected void dispose()
	{
		// nothing to do
	}

	@Override
	public String getSourceText()
	{
		ICompositeNode tree = NodeModelUtils.getNode(root);
		if (tree == null)
		{
			return null;
		}
		return tree.getText();
	}

	@Override
	public String getProcessedText()
	{
		// This also fails after a process call that found no parse node.
		Assert.isNotNull(document, "Cannot call this method before call process()"); //$NON-NLS-1$
		return document.get();
	}
}
