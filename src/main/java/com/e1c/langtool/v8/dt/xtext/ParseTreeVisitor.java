package com.e1c.langtool.v8.dt.xtext;

import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;

/**
 * Callback for walking Xtext parse trees.
 */
public interface ParseTreeVisitor
{

	/**
	 * To visit a composite node.
	 * 
	 * @param compositeNode
	 *        a composite parse tree node; never <code>null</code>
	 * @return <code>true</code> if walker must walk in child
	 */
	@Deprecated
	default boolean visit(ICompositeNode compositeNode)
	{
		// not supported. Leafs with composite nodes are result tree
		return true;
	};

	/**
	 * To visit leaf node.
	 * 
	 * @param leafNode
	 *        a leaf nodes in parse tree node; never <code>null</code>
	 * @return <code>true</code> if walker must walk in next leaf node
	 */
	boolean visit(ILeafNode leafNode);
}
