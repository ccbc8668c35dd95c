/*
 * Check extension that turns off the enabled flag of the check definition it configures, so the
 * check starts disabled.
 */
package com.e1c.langtool.v8.dt.check;

import com.e1c.g5.v8.dt.check.ICheckDefinition;
import com.e1c.g5.v8.dt.check.components.IBasicCheckExtension;

public class DefaultDisbledCheckExtension
	implements IBasicCheckExtension
{
	
	@Override
	public void configureContextCollector(ICheckDefinition definition)
	{
		definition.setEnabled(false);
	}
}
