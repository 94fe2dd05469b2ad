package com.velrator.tools.fitconfigurator.utils;

import com.velrator.tools.fitconfigurator.MessageCodes;
import com.velrator.tools.fitconfigurator.MessageType;
import com.velrator.tools.fitconfigurator.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Class to manage similar message codes between R_Configurator and sub-window.
 * it's responsible to print out to the proper console view.
 */
public class MessageManager
{
	private MessageConsole console;
	private MessageConsoleStream consoleMsgStream;
	private MessageConsoleStream consoleWarnStream;
	private MessageConsoleStream consoleErrStream;
	
	public MessageManager(){
		// An existing console with this name is reused, so every instance writes to one shared
		// console.
		console = findConsole(Messages.MessageManager_0);
		Display dis = PlatformUI.getWorkbench().getDisplay();
		
		// Each instance opens its own streams so each message type gets a colour: black for plain
		// messages, blue for warnings, red for errors.
		consoleMsgStream = console.newMessageStream();
		consoleMsgStream.setColor(dis.getSystemColor(SWT.COLOR_BLACK));
		
		consoleWarnStream = console.newMessageStream();
		consoleWarnStream.setColor(dis.getSystemColor(SWT.COLOR_BLUE));

		consoleErrStream = console.newMessageStream();
		consoleErrStream.setColor(dis.getSystemColor(SWT.COLOR_RED));
	}
	
	/**
	 * find the e2studio console based on a given name if it's present
	 * @param String name
	 * @return founded or new console
	 */
	private MessageConsole findConsole(String name) {
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager conMan = plugin.getConsoleManager();
		IConsole[] existing = conMan.getConsoles();
		// The first console with a matching name is cast to MessageConsole, so a console of
		// another type with this name would fail the cast.
		for (int i = 0; i < existing.length; i++)
			if (name.equals(existing[i].getName()))
				return (MessageConsole) existing[i];
		//no console found, so create a new one
		MessageConsole myConsole = new MessageConsole(name, null);
		conMan.addConsoles(new IConsole[]{myConsole});
		return myConsole;
	}
	
	/**
	 * clear all messages on the console
	 */
	public void clearMessage() {
		console.clearConsole();
	}
	
	/**
	 * write one light style message on the console
	 */
	public void sendMessage(MessageCodes id, boolean toShowConsole){
		sendMessage(id, null, toShowConsole);
	}
	
	/**
	 * write one light style message on the console
	 */
	public void sendMessage(MessageCodes id, String msg, boolean toShowConsole){
		// The prefix is the first character of the type text plus the id padded to seven digits,
		// e.g. type text "Error" with id 42 gives "E0000042".
		String prefix = id.getType().toString().substring(0, 1) + String.format("%07d", id.getId()); //$NON-NLS-1$ //$NON-NLS-2$
		String output = prefix + ": " + id.getMsg(); //$NON-NLS-1$
		
		MessageConsoleStream tempStream;
		
		if(id.getType() == MessageType.Error){
			tempStream = consoleErrStream;
		} else if(id.getType() == MessageType.Warning){
			tempStream = consoleWarnStream;
		} else {
			tempStream = consoleMsgStream;
		}
		
		// No line break is written after the code text or after the extra message.
		tempStream.print(output);
		
		if(msg != null)
		{
			tempStream.print("\t" + msg); //$NON-NLS-1$	
		}
		
		if(toShowConsole){
			showConsoleWindow();
		}
	}
	
	/**
	 * bring the associated console to the upfront
	 */
	private void showConsoleWindow(){
		// The active workbench window is null when this runs off the UI thread, so it must be
		// called from the UI thread.
		IWorkbenchPage page =  PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			String id = "org.eclipse.ui.console.ConsoleView"; //$NON-NLS-1$
			IConsoleView view = (IConsoleView) page.showView(id);
			view.display(console);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		
	}
}
