/*
 * Base visitor that records leaf-node replacements into a shared MultiTextEdit. The owner applies
 * that edit once the walk has finished.
 */
package com.e1c.langtool.v8.dt.xtext;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.internal.DtPlugin;

import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.xtext.nodemodel.ILeafNode;

public abstract class MultiTextEditParseTreeVisitor
	implements ParseTreeVisitor
{

	protected final MultiTextEdit multiTextEdit;

	public MultiTextEditParseTreeVisitor(MultiTextEdit multiTextEdit)
	{
		this.multiTextEdit = multiTextEdit;
	}

	protected void addReplace(ILeafNode node, String replace)
	{
		int offset = node.getOffset();
		int length = node.getLength();
		String text = node.getText();
		// Skipping null replacements and unchanged text avoids no-op edits. Replacing the same
		// leaf twice would overlap and make addChild throw MalformedTreeException.
		if (replace != null && !text.equals(replace))
		{
			multiTextEdit.addChild(new ReplaceEdit(offset, length, replace));

			if (DtPlugin.TRACE_XTEXT_EDITINGS)
			{
				System.out.println(text + " = " + replace); //$NON-NLS-1$
			}
		}
	}

	public void dispose()
	{
		// Removes the collected edits, so the same MultiTextEdit can't be applied again with stale
		// children.
		multiTextEdit.removeChildren();
	}

	protected void addReplaceIfNotEmpty(ILeafNode node, String replace)
	{
		// An empty replacement is ignored here, so this method cannot delete a leaf, whereas
		// addReplace with "" would.
		if (StringUtils.isNotEmpty(replace))
		{
			addReplace(node, replace);
		}
	}
}
