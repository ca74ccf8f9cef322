/*
 * Writes timestamped, level-tagged lines to an Eclipse message console through two streams of one
 * console: a plain one for NONE and INFO and a red one for WARNING and ERROR. To obtain a console,
 * a caller uses findConsole, which reuses a registered console of that name or creates and
 * registers one. The caller must then pass that console to setConsole, because findConsole does
 * not store it. After closeConsole or setConsole(null), print calls still build their entry but
 * write it nowhere.
 */
package com.zalrato.tuning.ui.util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public abstract class CommonConsoleManager {
	public static enum InfoType {NONE, INFO, WARNING, ERROR};

	private MessageConsole console = null;
	private MessageConsoleStream outStream = null;
	private MessageConsoleStream errStream = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Both streams are opened on the given console; a null console drops them so that printMessage
	 * skips output.
	 */
	public void setConsole(MessageConsole console)
	{
		this.console = console;
		if (console == null) {
			outStream = null;
			errStream = null;
		}
		else {
			outStream = console.newMessageStream();
			errStream = console.newMessageStream();
			errStream.setColor(new Color(Display.getDefault(), new RGB(255, 0, 0)));
		}
	}

	public void closeConsole()
	{
		IConsoleManager cm = ConsolePlugin.getDefault().getConsoleManager();

		if(console != null){
			cm.removeConsoles(new IConsole[]{console});
			console = null;
			outStream = null;
			errStream = null;
		}
	}

	public MessageConsole findConsole(String name)
	{
		boolean exist = false;
		IConsole[] existing = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
		MessageConsole console = null;

		// A null name skips the search, so each such call creates and registers a new console; a
		// matching console that is not a MessageConsole fails the cast.
		if (name != null) {
			for (int i = 0; i < existing.length; i++)
				if (name.equals(existing[i].getName())) {
					console = (MessageConsole)existing[i];
					exist = true;
					break;
				}
		}

		if (!exist) {
			console = new MessageConsole(name, null);
			ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[]{console});
		}
		return console;
	}

	public void showConsoleView()
	{
		if (console != null)
			ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
	}

	/**
	 * The first argument is the format string and the rest are its values, so printInfo("%d
	 * files", 3) prints the timestamp, " Info: " and "3 files". Synchronization serializes use of
	 * the shared SimpleDateFormat, which is not thread-safe.
	 */
	public synchronized void printMessage(InfoType type, Object...arg)
	{
		if (console != null)
			console.activate();

		// A null argument array returns only after the console has been activated.
		if (arg == null)
			return;

		MessageConsoleStream stream = null;
		String timestamp = dateFormat.format(new Date());

		String format  = (String) arg[0];
		Object[] data = Arrays.copyOfRange(arg, 1, arg.length);

		switch (type) {
			case INFO:
				stream = outStream;
				timestamp += " Info: ";
				break;
			case WARNING:
				stream = errStream;
				timestamp += " Warning: ";
				break;
			case ERROR:
				stream = errStream;
				timestamp += " Error: ";
				break;
			default:
				timestamp += " ";
				stream = outStream;
				break;
		}

		String entry = String.format(timestamp + format, data);
		if (stream != null)
			stream.println(entry);
	}

	public void printNone(Object...arg)
	{
		printMessage(InfoType.NONE, arg);
	}

	public void printWarning(Object...arg)
	{
		printMessage(InfoType.WARNING, arg);
	}

	public void printError(Object...arg)
	{
		printMessage(InfoType.ERROR, arg);
	}

	public void printInfo(Object...arg)
	{
		printMessage(InfoType.INFO, arg);
	}
}
