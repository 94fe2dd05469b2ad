package com.velrator.tools.pinconfigurator.ui.internal;

import com.velrator.tools.pinconfigurator.api.IInteroperator;
import com.velrator.tools.pinconfigurator.api.internal.Interoperator;
import com.velrator.tools.pinconfigurator.ui.international.Messages;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Factory class for PinConfigurator UI components.
 */
public class PinConfiguratorUIFactory {

	/** Singleton instance. */
	private static final PinConfiguratorUIFactory INSTANCE = new PinConfiguratorUIFactory();

	/**
	 * {@return an instance}
	 */
	public static PinConfiguratorUIFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Create a driver link button.
	 *
	 * @param parent the parent composite
	 * @param selectedPinId the selected pin id
	 * @param interoperator the interoperator
	 * @return Button
	 */
	public Button createDriverLinkButton(Composite parent, Supplier<String> selectedPinId, IInteroperator interoperator) {

	    // The button starts disabled, and nothing here enables it, so the caller must do that. A
	    // click does nothing unless an interoperator was given and the supplier yields a non-null
	    // pin id.
	    Button button = new Button(parent, SWT.NONE);
	    button.setToolTipText(Messages.DriverBtn_ToolTip);
		button.setImage(
				ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/navigate_driver.png")
		);
		// Default as disabled
	    button.setEnabled(false);

	    button.addSelectionListener(new SelectionAdapter() {
	    	@Override public void widgetSelected(SelectionEvent e) {
    			if (interoperator != null) {
    				// The supplier is read at click time, so navigation follows the current
    				// selection, not the one at creation.
    				String pinId = selectedPinId.get();
    				if (pinId != null) {
    					// The interoperator cast is needed for navigateToDriver method, which is
    					// not part of IInteroperator interface.
    					((Interoperator) interoperator).navigateToDriver(pinId);
    				}
	    		}
	    	}
	    });

	    return button;
	}
}
