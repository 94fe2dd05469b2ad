/*
 * Builds the interactive part of one pin row in a package drawing and ties it to a QfpPinModel. A
 * subclass first creates the labels and rectangles, then createBinding binds their text, fill and
 * outline to the model, installs the tooltip and hover highlight, and for editable pins attaches a
 * context menu. Each right click rebuilds the symbolic-name entry and then refreshes the check
 * marks, enabled state and lock icons of the function entries from the allocator and the pin's
 * locked functions, so that menu is kept in a fixed item order.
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
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.eclipse.swt.widgets.Display;

public class QfnCustomPinView {
	protected AnchorPane anchorPane;
	protected Label pinNum;
	protected Label pinFunc;
	protected Rectangle portNameRec;
	/**
	 * Transparent rectangle laid over the row that receives all mouse events for the pin.
	 */
	protected Rectangle pinclick;
	protected QfpPinModel pinModel;
	
	private PackageViewBase base;
	private Tooltip tooltip = new Tooltip();
	
	/** menu icons*/
	private Image lockedIcon = JFXImagePool.getImage("resources/ui/lock.gif");
	private Image secureLockedIcon = JFXImagePool.getImage("resources/ui/lock_secure.png");
	private Image pencilIcon = JFXImagePool.getImage("resources/ui/doc_co.png");

	/**
	 * QfnCustomPinView constructor.
	 * 
	 * @param base
	 *            PackageViewBase
	 */
	public QfnCustomPinView(PackageViewBase base) {
		this.base = base;
	}

	/**
	 * View bind to model which control by this View
	 * 
	 * @param model
	 *            QfpPinModel
	 */
	public void createBinding(QfpPinModel model) {
		pinModel = model;
		pinNum.textProperty().bind(pinModel.disPinNumProperty());
		pinFunc.textProperty().bind(pinModel.pinFuncProperty());

		portNameRec.strokeProperty().bind(pinModel.pinIsHighlightedProperty());
		pinNum.setTextFill(Color.GAINSBORO);
		portNameRec.fillProperty().bind(pinModel.pinCategoryColorProperty());

		pinModel.pinLabelViewProperty().addListener(observable -> setDisplayFunction());
		tooltip.textProperty().bind(pinModel.tooltipProperty());		
		if (pinModel.canEdit()) {
			/* Pin's menu 1*/
			final ContextMenu symbolicNameCm = new ContextMenu();
			symbolicNameCm.setStyle("-fx-max-width: 600px");
			symbolicNameCm.addEventFilter(MouseEvent.MOUSE_RELEASED, event -> {
				if (event.getButton() == MouseButton.SECONDARY) {
					event.consume(); // ignore right button
				}
			});
			MenuItem portNameEditSymNameMenuItem = createEditSymMenuItem();
			symbolicNameCm.getItems().add(portNameEditSymNameMenuItem);
			/* Pin's menu 2
			 Such as:
			 [NotAssigned]
			 ______________
			 [IRQ1]
			 [IRQ2]
			 [IRQ3]
			 ______________
			 <Add/Edit Symbolic Name> */
			final ContextMenu cm = new ContextMenu();
			cm.setStyle("-fx-max-width: 600px");
			cm.addEventFilter(MouseEvent.MOUSE_RELEASED, event -> {
				if (event.getButton() == MouseButton.SECONDARY) {
					event.consume(); // ignore right button
				}
			});
			CheckMenuItem menuItemNotAssign = new CheckMenuItem(Messages.Pins_NotAssigned);
			// The entry clears the function only when no function on this pin is locked, and it is
			// unchecked again afterwards so that it never keeps a check mark.
			menuItemNotAssign.setOnAction(e -> {
				if (pinModel.getLockedFuncsIds().isEmpty()) {
					pinModel.setFunction(null);
				}
				menuItemNotAssign.setSelected(false);
			});
			SeparatorMenuItem separatorMenuItem = new SeparatorMenuItem();
			
			// Add list functions to menu item
			cm.getItems().addAll(menuItemNotAssign, separatorMenuItem);
			// Function entries go between the first separator and the trailing separator plus edit
			// entry; checkMenuItem relies on this order and on getPinFuncInfoList keeping it.
			pinModel.getPinFuncInfoList().forEach(info -> {
				// The leading underscore is consumed by JavaFX mnemonic parsing, so the first
				// character of the name becomes the mnemonic and the underscore is not shown.
				CheckMenuItem menuItem = new CheckMenuItem("_" + info.getName());
				menuItem.setId(info.getId());
				menuItem.setOnAction(e -> {
					if (pinModel.getLockedFuncsIds().isEmpty()) {
						pinModel.setFunction(info.getId());
					}
				});
				cm.getItems().add(menuItem);
			});
			SeparatorMenuItem separatorEditSymNameMenuItem = new SeparatorMenuItem();
			MenuItem pinModelEditSymNameMenuItem = createEditSymMenuItem();
			// Add separator and edit symbolic item to menu
			cm.getItems().addAll(separatorEditSymNameMenuItem, pinModelEditSymNameMenuItem);
			// The edit entry is refreshed on any mouse button, but only a secondary click shows
			// the menu; the check states are set after show so they match the allocator at that
			// moment.
			pinclick.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
				updateEditSymbolicItem(pinModelEditSymNameMenuItem, cm);
				if (e.getButton() == MouseButton.SECONDARY) {																				
					cm.show(pinclick, e.getScreenX(), e.getScreenY());
					checkMenuItem(cm);
					base.setActiveMenu(cm);
				}
			});
		}
		// Show tooltip function
		Tooltip.install(pinclick, tooltip);
		// Every mouse move over the overlay sets the highlight, and leaving clears it, which
		// drives the outline colour bound above.
		pinclick.addEventHandler(MouseEvent.MOUSE_MOVED, event -> pinModel.setIsHighlight(true));
		pinclick.addEventHandler(MouseEvent.MOUSE_EXITED, event -> pinModel.setIsHighlight(false));
	}

	/**
	 * A pin with a symbolic name shows that name with a pencil icon; otherwise the entry is
	 * relabelled and removed and re-added, which keeps it as the last item so the index range in
	 * checkMenuItem stays valid.
	 */
	private void updateEditSymbolicItem(MenuItem editSymNameMenuItem, ContextMenu cm) {
		if (!pinModel.getSymbolicName(pinNum.getText()).equals("")) {
			editSymNameMenuItem.setText("_" + pinModel.getSymbolicName(pinNum.getText()));
			editSymNameMenuItem.setGraphic(new ImageView(pencilIcon));	
		} else {
			editSymNameMenuItem.setText(Messages.Add_SymbolicName);
			editSymNameMenuItem.setGraphic(null);
			cm.getItems().remove(editSymNameMenuItem);
			cm.getItems().add(editSymNameMenuItem);
		}
	}

	/**
	 * With SYMBOLIC_NAME the pin name is shown; otherwise a non-empty function is shown unless the
	 * view is DEFAULT_PORT_NUMBER, and every other case falls back to the package pin name looked
	 * up by the displayed pin number. Setting the text requires pinFunc's text to be unbound,
	 * since JavaFX refuses to set a bound property.
	 */
	protected void setDisplayFunction() {		
		if (pinModel.pinLabelViewProperty().get() == PinLabelView.SYMBOLIC_NAME) {
			pinFunc.textProperty().set(pinModel.pinNameProperty().get());
		} else {
			if (!pinModel.pinFuncProperty().get().equals("") && pinModel.pinLabelViewProperty().get() != PinLabelView.DEFAULT_PORT_NUMBER) {
				pinFunc.textProperty().set(pinModel.pinFuncProperty().get());
			} else {
				pinFunc.textProperty().set(pinModel.getAllocator().getPkgPinName(pinNum.getText()));
			}
		}		
	}
	
	private MenuItem createEditSymMenuItem() {
		MenuItem menuItemEditSymName = new MenuItem(Messages.Add_SymbolicName);
		menuItemEditSymName.setOnAction(e -> {
			SymbolicNameDialog dialog = new SymbolicNameDialog(Display.getDefault().getActiveShell(), pinModel);
			dialog.open();
		});
		return menuItemEditSymName;
	}
	
	/**
	 * Example: with three functions the menu holds seven items, so the loop covers indexes 2 to 4
	 * and reads info entries 0 to 2.
	 */
	private void checkMenuItem(ContextMenu cm) {
		//Get list secured and locked component
		Map<String, EnumLockType> lockedFuncsIds = pinModel.getLockedFuncsIds();
		Set<String> allocatedFuncIds = pinModel.getAllocator().getAllocatedFuncIds(pinModel.getPinNum());
		// Not Assigned is disabled while any function on this pin is locked, matching the check in
		// its action.
		if (cm.getItems().get(0) instanceof CheckMenuItem) {
			((CheckMenuItem) cm.getItems().get(0)).setDisable(!lockedFuncsIds.isEmpty());
		}
		for (int i = 2; i < cm.getItems().size() - 2; i++) {
			//True if allocatedFuncIds contain current menu item id
			boolean selected = allocatedFuncIds.contains(pinModel.getPinFuncInfoList().get(i - 2).getId());
			CheckMenuItem menuItem = (CheckMenuItem) cm.getItems().get(i);
			menuItem.setSelected(selected);
			
			//Get status of function menu item
			int lockTypeResult = PinSecureUtil.isLockedOrSecured(menuItem.getId(), pinModel.getAllocator());
			// With no locked function here, entries locked or secured elsewhere are disabled; a
			// result of 1 shows the secure icon and any other non-zero result shows the lock icon.
			if (lockedFuncsIds.isEmpty()) {
				//Disable secured or locked function menu items
				if (lockTypeResult != 0) {
					menuItem.setDisable(true);
					//Show locked or secured icon
					menuItem.setGraphic(new ImageView(lockTypeResult == 1 ? secureLockedIcon : lockedIcon));	
				} else {
					//Enable other function menu items 
					menuItem.setDisable(false);
					menuItem.setGraphic(null);												
				}
			} else {
				// With locked functions present, only those functions stay enabled, each with the
				// icon of its own lock type, and every other entry is disabled.
				if (lockedFuncsIds.containsKey(menuItem.getId())) {
					menuItem.setDisable(false);
					menuItem.setGraphic(new ImageView(lockedFuncsIds.get(menuItem.getId()) == EnumLockType.SECURE ? secureLockedIcon : lockedIcon));	
				} else {
					menuItem.setDisable(true);
					menuItem.setGraphic(lockTypeResult != 0 ? new ImageView(lockTypeResult == 1 ? secureLockedIcon : lockedIcon) : null);
				}
			}					
		}
	}
}
