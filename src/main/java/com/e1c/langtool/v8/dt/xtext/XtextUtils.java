package com.e1c.langtool.v8.dt.xtext;

import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;

public final class XtextUtils
{
	private XtextUtils()
	{
	}

	/**
	 * Visits the leaf nodes of the given tree in order until the visitor returns <code>false</code>.
	 *
	 * @param rootNode
	 * @param visitor
	 */
	public static void walkParseTree(INode rootNode, ParseTreeVisitor visitor)
	{
		// Only leaves are visited, so the composite visit default is never called from here.
		for (ILeafNode leaf : rootNode.getLeafNodes())
		{
			if (!visitor.visit(leaf))
			{
				return;
			}
		}
	}
}
