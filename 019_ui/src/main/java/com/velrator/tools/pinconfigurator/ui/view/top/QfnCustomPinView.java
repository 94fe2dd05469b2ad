/*
 * Connects a pin's JavaFX nodes to its QfpPinModel and gives editable pins a right-click menu for
 * choosing the pin's function. Subclasses create the labels and rectangles, and must do so before
 * createBinding runs. createBinding binds text, fill and highlight stroke to model properties and
 * installs the menu, tooltip and hover handlers. The menu holds the not-assigned item, a
 * separator, one item per function info, a separator and the symbolic name item. checkMenuItem
 * relies on that order to map menu positions back to the model's function list each time the menu
 * opens, and a function choice is written back only while the model reports no locked functions.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.ui.common.JFXImagePool;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinLabelView;
import com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel;
import com.velrator.tools.pinconfigurator.ui.pinmodel.SymbolicNameDialog;
import com.velrator.tools.pinconfigurator.util.EnumLockType;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.Map;
import java.util.Set;

import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Rectangle;

import org.eclipse.swt.widgets.Display;

public class QfnCustomPinView {
	protected AnchorPane anchorPane;
	protected Label pinNum;
	protected Label pinFunc;
	protected Rectangle portNameRec;
	protected Rectangle pinclick;
	protected QfpPinModel pinModel;
	private PackageViewBase base;
	private Tooltip tooltip = new Tooltip();
	/**
	 * Icons for secured, locked and symbolic-name items, fetched from the shared image pool when
	 * the view is constructed.
	 */
	private Image lockedIcon = JFXImagePool.getImage("resources/ui/lock.gif"); //$NON-NLS-1$
    private Image secureIcon = JFXImagePool.getImage("resources/ui/secure.png"); //$NON-NLS-1$
    private Image pencilIcon = JFXImagePool.getImage("resources/ui/doc_co.png"); //$NON-NLS-1$

	public QfnCustomPinView(PackageViewBase base) {
		this.base = base;
	}

	public void createBinding(QfpPinModel model) {
		pinModel = model;
		pinNum.textProperty().bind(pinModel.disPinNumProperty());
		pinFunc.textProperty().bind(pinModel.pinFuncProperty());
		pinFunc.setId("rectangle-text");//$NON-NLS-1$
		portNameRec.strokeProperty().bind(pinModel.pinIsHighlightedProperty());
		pinNum.setTextFill(javafx.scene.paint.Color.GAINSBORO);
		portNameRec.fillProperty().bind(pinModel.pinCategoryColorProperty());
		// A label view change recomputes the function text; this only succeeds once a subclass has
		// unbound pinFunc, because JavaFX rejects a set on a bound property.
		pinModel.pinLabelViewProperty().addListener(arg -> setDisplayFunction());
		// Initialize tool tip
		tooltip.textProperty().bind(pinModel.tooltipProperty());

		// Pins the model reports as not editable still get the tooltip and hover highlight, but no
		// context menu.
		if (pinModel.canEdit()) {
			ContextMenu symbolicNameCm = new ContextMenu();
			symbolicNameCm.setStyle("-fx-max-width: 600px"); //$NON-NLS-1$
			symbolicNameCm.addEventFilter(MouseEvent.MOUSE_RELEASED, event -> {
				if (event.getButton() == MouseButton.SECONDARY) {
					event.consume();
				}
			});
			MenuItem portNameEditSymNameMenuItem = createEditSymMenuItem();
			symbolicNameCm.getItems().add(portNameEditSymNameMenuItem);
			ContextMenu cm = new ContextMenu();
			cm.setStyle("-fx-max-width: 600px"); //$NON-NLS-1$
			// Consumes right-button releases inside the menu, so a right-button release is stopped
			// before it reaches a menu item while other buttons pass through.
			cm.addEventFilter(MouseEvent.MOUSE_RELEASED, event -> {
				if (event.getButton() == MouseButton.SECONDARY) {
					event.consume();
				}
			});
			// add unassigned menu item
			CheckMenuItem menuItemNotAssign = new CheckMenuItem(Messages.Pins_NotAssigned);
			// Clearing the function is ignored while any function of this pin is locked, and the
			// item is reset to unchecked either way, so it never shows a tick.
			menuItemNotAssign.setOnAction((e)->{
                if (pinModel.getLockedFuncsIds().isEmpty()) {
                    pinModel.setFunction(null);
                }
                // always keep this item unselected
                menuItemNotAssign.setSelected(false);
			});

			SeparatorMenuItem separatorMenuItem = new SeparatorMenuItem();

			cm.getItems().addAll(menuItemNotAssign, separatorMenuItem);

			// add functions menu items
			pinModel.getPinFuncInfoList().forEach(info -> {
				// Each item's id is the function id, which checkMenuItem and PinSecureUtil use to
				// look up selection and lock state; the leading underscore is taken by JavaFX
				// mnemonic parsing, which menu items enable by default.
				CheckMenuItem menuItem = new CheckMenuItem('_' + info.getName());
				menuItem.setId(info.getId());
				menuItem.setOnAction((e)->{
			        // As with the not-assigned item, a pin with any locked function keeps its
			        // current function.
			        if (pinModel.getLockedFuncsIds().isEmpty()) {
	                    pinModel.setFunction(info.getId());
	                }
				});
				cm.getItems().add(menuItem);
			});
			// These two entries must stay last, because checkMenuItem skips the final two entries
			// when it walks the function items.
			SeparatorMenuItem separatorEditSymNameMenuItem = new SeparatorMenuItem();
			MenuItem pinModelEditSymNameMenuItem = createEditSymMenuItem();
			cm.getItems().addAll(separatorEditSymNameMenuItem, pinModelEditSymNameMenuItem);
			// add context menu to pinclick
			pinclick.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
				// Runs on every click of either button, so the symbolic name item matches the
				// model before the menu can be shown.
				updateEditSymbolicItem(pinModelEditSymNameMenuItem, cm);
				if (e.getButton() == MouseButton.SECONDARY) {
					cm.show(pinclick, e.getScreenX(), e.getScreenY());
					// Check and lock states are recomputed from the allocator each time the menu
					// opens rather than fixed when it was built.
					checkMenuItem(cm);
					base.setActiveMenu(cm);
				}
			});
		}
		// Install tool tip
		Tooltip.install(pinclick, tooltip);

		// highlight on mouse over
		pinclick.addEventHandler(MouseEvent.MOUSE_MOVED, event->pinModel.setIsHighlight(true));
		pinclick.addEventHandler(MouseEvent.MOUSE_EXITED, event->pinModel.setIsHighlight(false));


	}

	/**
	 * With a non-empty symbolic name for the displayed pin number, the item shows that name with a
	 * pencil icon; with an empty name it reverts to the add text, loses the icon and is removed
	 * and re-added so it sits at the end of the menu.
	 */
	private void updateEditSymbolicItem(MenuItem editSymNameMenuItem, ContextMenu cm) {
	    if (!pinModel.getSymbolicName(pinNum.getText()).equals("")) {//$NON-NLS-1$
	        editSymNameMenuItem.setText('_' + pinModel.getSymbolicName(pinNum.getText()));
	        editSymNameMenuItem.setGraphic(new ImageView(pencilIcon));
        } else {
            editSymNameMenuItem.setText(Messages.Add_SymbolicName);
            editSymNameMenuItem.setGraphic(null);
            // move to the last
            cm.getItems().remove(editSymNameMenuItem);
            cm.getItems().add(editSymNameMenuItem);
        }
    }

	/**
	 * In SYMBOLIC_NAME mode the pin name is shown; otherwise a non-empty function is shown unless
	 * the mode is DEFAULT_PORT_NUMBER, and both other cases fall back to the allocator's package
	 * pin name for the displayed number.
	 */
	protected void setDisplayFunction() {
		if (pinModel.pinLabelViewProperty().get() == PinLabelView.SYMBOLIC_NAME) {
			pinFunc.textProperty().set(pinModel.pinNameProperty().get());
		} else {
			if (!pinModel.pinFuncProperty().get().equals("") && //$NON-NLS-1$
					pinModel.pinLabelViewProperty().get() != PinLabelView.DEFAULT_PORT_NUMBER) {
			    pinFunc.textProperty().set(pinModel.pinFuncProperty().get());
			}else {//change ports to pin name
			    pinFunc.textProperty().set(pinModel.getAllocator().getPkgPinName(pinNum.getText()));
			}
		}
	}

	/**
	 * create symbolic name menu item
	 *
	 * @return the menu item that opens the symbolic name dialog
	 */
	private MenuItem createEditSymMenuItem() {
		// Each call builds a separate item; its dialog is parented to SWT's currently active shell
		// and receives the pin model.
		MenuItem menuItemEditSymName = new MenuItem(Messages.Add_SymbolicName);
		menuItemEditSymName.setOnAction((e)->{
		    SymbolicNameDialog dialog = new SymbolicNameDialog(Display.getDefault().getActiveShell(), pinModel);
			dialog.open();
		});
		return menuItemEditSymName;
	}

	@SuppressWarnings("nls")
	private void checkMenuItem(ContextMenu cm) {
		Map<String, EnumLockType> lockedFuncsIds = pinModel.getLockedFuncsIds();
		// The lock map keys and the allocated ids are both compared against menu item ids, which
		// equal function ids.
		Set<String> allocatedFuncIds = pinModel.getAllocator().getAllocatedFuncIds(pinModel.getPinNum());

		// unassigned
		if(cm.getItems().get(0) instanceof CheckMenuItem) {
			((CheckMenuItem)cm.getItems().get(0)).setDisable(!lockedFuncsIds.isEmpty());
		}

		// Positions 2 to size minus 3 are the function items: with three functions the menu has
		// seven entries, so i runs 2 to 4 and reads function infos 0 to 2.
		for (int i = 2; i < cm.getItems().size()-2; i++) {
			boolean selected = allocatedFuncIds.contains( pinModel.getPinFuncInfoList().get(i - 2).getId());

			CheckMenuItem menuItem = (CheckMenuItem) cm.getItems().get(i);
			menuItem.setSelected(selected);

			// A secured function stays enabled with the secure icon even if it is locked;
			// otherwise an id in the lock map, or one PinSecureUtil reports as NORMAL_LOCKED, is
			// disabled with the lock icon, and any other item is enabled with its old icon
			// cleared.
			if (PinSecureUtil.isFuncOrGPIOSecured(menuItem.getId(), pinModel.getAllocator())) {
			    menuItem.setDisable(false);
                menuItem.setGraphic(new ImageView(secureIcon));
			} else if (!lockedFuncsIds.isEmpty() && (lockedFuncsIds.containsKey(menuItem.getId()))
			        || PinSecureUtil.isLockedOrSecured(menuItem.getId(), pinModel.getAllocator()) == PinSecureUtil.NORMAL_LOCKED) {
			    menuItem.setDisable(true);
			    menuItem.setGraphic(new ImageView(lockedIcon));
			} else {
                menuItem.setDisable(false);
                menuItem.setGraphic(null);
            }
		}
	}

}
