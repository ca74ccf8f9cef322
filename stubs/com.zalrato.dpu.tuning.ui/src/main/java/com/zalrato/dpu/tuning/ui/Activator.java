/*
 * Stand-in for the tuning UI bundle com.zalrato.dpu.tuning.ui, which is not part of this code. The
 * tuning IDE starts it once its window is open. It is also the util library's example: on the UI
 * thread it opens a console through a CommonConsoleManager subclass, adds a
 * NetworkStatusContributionItem to the window's status line and opens a CustomSpinner whose
 * committed values are printed to that console. It logs one line when all that is done.
 */
package com.zalrato.dpu.tuning.ui;

import com.zalrato.tuning.ui.util.CommonConsoleManager;
import com.zalrato.tuning.ui.util.NetworkStatusContributionItem;
import com.zalrato.tuning.ui.util.UIUtilImageRegistry;
import com.zalrato.tuning.ui.util.widgets.CustomSpinner;

import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

@SuppressWarnings("restriction")
public class Activator implements BundleActivator {

	static class TuningConsoleManager extends CommonConsoleManager {
	}

	public void start(BundleContext context) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(this::example);
	}

	public void stop(BundleContext context) {
	}

	void example() {
		TuningConsoleManager console = new TuningConsoleManager();
		console.setConsole(console.findConsole("Tuning"));
		console.showConsoleView();
		console.printInfo("%s started", "com.zalrato.dpu.tuning.ui");
		console.printWarning("%s is a stand-in", "com.zalrato.dpu.tuning.ui");
		console.printError("no device on port %d", 45678);

		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		NetworkStatusContributionItem item = new NetworkStatusContributionItem("com.zalrato.dpu.tuning.ui.network");
		item.setText("Device");
		item.setImage(UIUtilImageRegistry.getImage(UIUtilImageRegistry.SPINNER_UP));
		StatusLineManager statusLine = ((WorkbenchWindow) window).getStatusLineManager();
		statusLine.add(item);
		statusLine.update(true);

		Shell shell = new Shell(window.getShell(), SWT.DIALOG_TRIM);
		shell.setText("Gain");
		shell.setLayout(new FillLayout());
		CustomSpinner spinner = new CustomSpinner(shell, SWT.NONE, false);
		spinner.setDigits(2);
		spinner.setMinimum(0);
		spinner.setMaximum(1000);
		spinner.setSelection(125);
		spinner.addSpinnerChangedListener(() -> console.printInfo("Gain: %s", spinner.getText()));
		shell.pack();
		shell.open();

		ILog.of(getClass()).info("Tuning UI stand-in ready: console, status item and spinner with images "
				+ UIUtilImageRegistry.getImageDescriptor(UIUtilImageRegistry.SPINNER_UP) + ", "
				+ UIUtilImageRegistry.getImageDescriptor(UIUtilImageRegistry.SPINNER_DOWN));
	}
}
