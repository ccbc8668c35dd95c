/*
 * Performs a recursive pre-order walk over a node tree. A false result from any visit propagates
 * up and stops the whole walk.
 */
package com.e1c.langtool.v8.dt.xtext;

import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;

/**
 * Walks a parse tree depth-first, stopping as soon as the visitor returns <code>false</code>.
 */
public class ParseTreeWalker
{

	private ParseTreeVisitor visitor;

	public ParseTreeWalker(ParseTreeVisitor visitor)
	{
		this.visitor = visitor;
	}

	public void accept(INode rootNode)
	{
		visitNode(rootNode);
	}

	private boolean visitNode(ICompositeNode node)
	{
		if (visitor.visit(node))
		{
			for (INode child : node.getChildren())
			{
				// child is typed INode, so this call resolves to the INode overload, which
				// dispatches on the runtime type.
				if (!visitNode(child))
				{
					return false;
				}
			}
			return true;
		}

		return false;
	}

	private boolean visitNode(INode node)
	{
		if (node instanceof ICompositeNode)
		{
			return visitNode((ICompositeNode) node);
		}
		else if (node instanceof ILeafNode)
		{
			return visitNode((ILeafNode) node);
		}
		// A node that is neither composite nor leaf also ends the walk.
		return false;
	}

	private boolean visitNode(ILeafNode node)
	{
		return visitor.visit(node);
	}
}
