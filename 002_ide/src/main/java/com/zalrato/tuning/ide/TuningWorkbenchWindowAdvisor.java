/*
 * After a workbench window opens, scans the bundles reported by the workbench plugin and starts
 * the one whose symbolic name matches the DPU UI name.
 */
package com.zalrato.tuning.ide;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchWindowAdvisor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class TuningWorkbenchWindowAdvisor extends IDEWorkbenchWindowAdvisor {

    private String DPU_UI_BUNDLE_NAME = "com.zalrato.dpu.tuning.ui";
	
	public TuningWorkbenchWindowAdvisor(IDEWorkbenchAdvisor wbAdvisor,
			IWorkbenchWindowConfigurer configurer) {
		super(wbAdvisor, configurer);
	}
	
    @Override
    public void postWindowOpen() {
        // The IDE's own post-open steps run first, so the bundle is started only after them.
        super.postWindowOpen();
        
        // Start the DPU UI bundle once the window is open.
        Bundle[] bundles = WorkbenchPlugin.getDefault().getBundles();
        for (int i = 0; i < bundles.length; i++) {
            String bundleName = bundles[i].getSymbolicName();
            // A bundle can lack a symbolic name, so null is checked before the comparison.
            if (bundleName != null && bundleName.equals(DPU_UI_BUNDLE_NAME)) {
                try {
                    bundles[i].start();
                } catch (BundleException e) {
                    // A failed start is only printed, and the window stays open.
                    e.printStackTrace();
                }
                
                // Stops at the first match, even if starting it failed.
                break;
            }
        }
    }

}
