/*
 * Extends the Eclipse IDE workbench advisor so that every workbench window it creates is
 * configured by TuningWorkbenchWindowAdvisor rather than the default IDE window advisor.
 */
package com.zalrato.tuning.ide;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.ide.application.DelayedEventsProcessor;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;

public class TuningWorkbenchAdvisor extends IDEWorkbenchAdvisor {

	public TuningWorkbenchAdvisor(DelayedEventsProcessor processor) {
		super(processor);
	}
	
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		// Passes this advisor along with the configurer, as the IDE window advisor's constructor
		// requires.
		return new TuningWorkbenchWindowAdvisor(this, configurer);
	}
}
