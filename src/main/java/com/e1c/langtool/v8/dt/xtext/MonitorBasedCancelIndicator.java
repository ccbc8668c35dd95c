/*
 * Adapts an Eclipse progress monitor to the Xtext CancelIndicator interface. Each query reads the
 * monitor's current state.
 */
package com.e1c.langtool.v8.dt.xtext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.xtext.util.CancelIndicator;

public class MonitorBasedCancelIndicator
	implements CancelIndicator
{

	private final IProgressMonitor monitor;

	@Override
	public boolean isCanceled()
	{
		return monitor.isCanceled();
	}

	public MonitorBasedCancelIndicator(IProgressMonitor monitor)
	{
		this.monitor = monitor;
	}

}
