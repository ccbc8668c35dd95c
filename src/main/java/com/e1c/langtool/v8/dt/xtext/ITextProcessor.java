package com.e1c.langtool.v8.dt.xtext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Produces edited text from a source text on demand.
 */
public interface ITextProcessor
{

	String getSourceText();

	String getProcessedText();

	/**
	 * Process instance with source text
	 * 
	 * @return error status if exists
	 */
	IStatus process(IProgressMonitor monitor);
}
