/*
 * Binds one package pin's JavaFX nodes to a QfpPinModel. A subclass creates the node fields first,
 * then createBinding wires the bindings, listeners, tooltips and hover highlighting. When the
 * model allows editing, it also adds a function and symbolic-name menu on the click area and a
 * symbolic-name menu on the port name. Direction arrows and the colour bar appear only in the
 * outer-pad IO direction category; in every other category they are hidden and the click area
 * narrows. currentDirValue keeps the last direction so a category change can redraw it.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.model.info.PinDir;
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
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;

import org.eclipse.swt.widgets.Display;

/**
 * QFP Pin View
 *
 */
public class QfpPinView {

	/** Pin region */
	protected AnchorPane anchorPane;
	/** Pin number */
	protected Label pinNum;
	/** Pin color */
	protected Rectangle pincolor;
	/** Pin function label */
	protected Label pinFunc;
	/** port Pin direction line */
	protected Line pinline;
	/** port Pin output pin */
	protected Polygon outputpin;
	/** port Pin input pin */
	protected Polygon inputpin;
	/** name rectangle */
	protected Rectangle portNameRec;
	/** Port name */
	protected Label portName;
	/** click region */
	protected Rectangle pinclick;
	/** Tooltip */
	private Tooltip tooltip = new Tooltip();
	

	/**
	 * QFP Pin Model
	 */
	protected QfpPinModel pinModel;
	/**
	 * Package View Base
	 */
	private PackageViewBase base;
	/**
	 * Last direction passed to displayPinDir, kept so updatePinDir can redraw the arrows after the
	 * category view changes back.
	 */
	private int currentDirValue;
	private Image lockedIcon= JFXImagePool.getImage("resources/ui/lock.gif");
	private Image secureIcon= JFXImagePool.getImage("resources/ui/secure.png");
	private Image pencilIcon = JFXImagePool.getImage("resources/ui/doc_co.png");
	/**
	 * Constructor
	 * 
	 * @param base PackageViewBase
	 */
	public QfpPinView(PackageViewBase base) {
		super();
		this.base = base;
	}

	/**
	 * Create Binding
	 * 
	 * @param model QfpPinModel
	 */
	public void createBinding(QfpPinModel model) {
		// All node fields must already exist, created by a subclass, or the binds below hit null.
		this.pinModel = model;
		this.pinNum.textProperty().bind(pinModel.disPinNumProperty());
		this.pinFunc.textProperty().bind(pinModel.pinFuncProperty());
		this.pinFunc.setId("rectangle-text");
		pincolor.fillProperty().bind(pinModel.pinColorProperty());
		portNameRec.strokeProperty().bind(pinModel.pinIsHighlightedProperty());
		pinNum.setTextFill(Color.GAINSBORO);
		portNameRec.fillProperty().bind(pinModel.pinCategoryColorProperty());
		
		this.portName.textProperty().bind(pinModel.pinNameProperty());
		// The name tooltip is installed or removed whenever the bound name text changes, so an
		// empty name shows no tooltip.
		this.portName.textProperty().addListener(arg -> setTooltip());
		
		// Display Pin Direction
		displayPinDir(model.pinDirProperty().get());
		// Listener to update pin direction if needed
		pinModel.pinDirProperty().addListener((observable, oldValue, newValue) -> {
			displayPinDir((int) newValue);
		});
		pinModel.pinLabelViewProperty().addListener(arg -> setDisplayFunction());
		// A category change reruns updatePinDir, which either hides the direction nodes or
		// restores them from currentDirValue.
		pinModel.categoryViewProperty().addListener(arg -> updatePinDir());
		this.tooltip.textProperty().bind(pinModel.tooltipProperty());
		
		if(pinModel.canEdit()) {
			ContextMenu symbolicNameCm = new ContextMenu();
			symbolicNameCm.setStyle("-fx-max-width: 600px");
			// Secondary-button releases inside the open menu are consumed and go no further.
			symbolicNameCm.addEventFilter(MouseEvent.MOUSE_RELEASED, event -> {
				if (event.getButton() == MouseButton.SECONDARY) {
					event.consume();
				}
			});
			MenuItem portNameEditSymNameMenuItem = createEditSymMenuItem();
			
			symbolicNameCm.getItems().add(portNameEditSymNameMenuItem);
			
			portName.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
				// This menu opens only on a right click when the displayed pin number already has
				// a non-empty symbolic name.
				if (e.getButton() == MouseButton.SECONDARY && !pinModel.getSymbolicName(pinNum.getText()).isEmpty()) {
					updateEditSymbolicItem(portNameEditSymNameMenuItem, symbolicNameCm);
					symbolicNameCm.show(portName, e.getScreenX(), e.getScreenY());

					// check current pin function
					checkMenuItem(symbolicNameCm);

					// set active menu
					base.setActiveMenu(symbolicNameCm);
				}
			});
			
			ContextMenu cm = new ContextMenu();
			cm.setStyle("-fx-max-width: 600px");
			cm.addEventFilter(MouseEvent.MOUSE_RELEASED, event -> {
				if (event.getButton() == MouseButton.SECONDARY) {
					event.consume();
				}
			});
			// The function is cleared with null only when no function is locked, and the item is
			// unchecked every time so it never stays checked.
			CheckMenuItem menuItemNotAssign = new CheckMenuItem(Messages.Pins_NotAssigned);
			menuItemNotAssign.setOnAction(e -> {
				if (pinModel.getLockedFuncsIds().isEmpty()) {
					pinModel.setFunction(null);
				}
				menuItemNotAssign.setSelected(false);
			});
			SeparatorMenuItem separatorMenuItem = new SeparatorMenuItem();
			// checkMenuItem relies on this order: index 0 is Not assigned, index 1 a separator,
			// then one item per getPinFuncInfoList entry in list order, and a separator plus the
			// symbolic-name item last.
			cm.getItems().addAll(menuItemNotAssign, separatorMenuItem);
			pinModel.getPinFuncInfoList().forEach(info -> {
				CheckMenuItem menuItem = new CheckMenuItem("_" + info.getName());
				menuItem.setId(info.getId());
				// The model changes only when no function is locked; check marks are set from the
				// allocator each time the menu opens.
				menuItem.setOnAction(e -> {
					if (pinModel.getLockedFuncsIds().isEmpty()) {
						pinModel.setFunction(info.getId());
					}
				});
				cm.getItems().add(menuItem);
			});
			
			// Add items to set/edit symbolic name
			SeparatorMenuItem separatorEditSymNameMenuItem = new SeparatorMenuItem();
			MenuItem pinModelEditSymNameMenuItem = createEditSymMenuItem();	
			cm.getItems().addAll(separatorEditSymNameMenuItem, pinModelEditSymNameMenuItem);
			
			pinclick.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
				// The symbolic-name item is refreshed on a click with any button, before the menu
				// is shown.
				updateEditSymbolicItem(pinModelEditSymNameMenuItem, cm);

				if (e.getButton() == MouseButton.SECONDARY) {
					cm.show(pinclick, e.getScreenX(), e.getScreenY());

					// check current pin function
					checkMenuItem(cm);

					// set active menu
					base.setActiveMenu(cm);
				} 
			});
		}

		Tooltip.install(pinclick, tooltip);
		setTooltip();
		// Hovering the click region sets the pin highlight, and leaving clears it; the name label
		// does the same for the name highlight.
		pinclick.addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
			pinModel.setIsHighlight(true);
		});
		pinclick.addEventHandler(MouseEvent.MOUSE_EXITED, event -> {
			pinModel.setIsHighlight(false);
		});
		portName.addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
			pinModel.setNameIsHighlight(true);
			
		});
		portName.addEventHandler(MouseEvent.MOUSE_EXITED, event -> {
			pinModel.setNameIsHighlight(false);
		});
	}
	
	/**
	 * With a symbolic name, the item shows that name and the pencil icon. Without one, it reads
	 * Add and is removed and re-added so it stays last in the menu.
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
	
	private void setTooltip() {
		if(!portName.getText().isEmpty()) {
			Tooltip.install(portName, tooltip);
		}
		else {
			Tooltip.uninstall(portName, tooltip);
		}
	}
	

	/**
	 * Shows the function text when there is one and the label view is not DEFAULT_PORT_NUMBER;
	 * otherwise it shows the allocator's package pin name for the displayed pin number. The text
	 * is written directly, which needs pinFunc unbound, as the right-side subclass does.
	 */
	protected void setDisplayFunction() {

		if (!pinModel.pinFuncProperty().get().equals("")
				&& pinModel.pinLabelViewProperty().get() != PinLabelView.DEFAULT_PORT_NUMBER) {
			pinFunc.textProperty().set(pinModel.pinFuncProperty().get());
		} else {
			pinFunc.textProperty().set(pinModel.getAllocator().getPkgPinName(pinNum.getText()));
		}
	}
	
	private MenuItem createEditSymMenuItem() {
		MenuItem menuItemEditSymName = new MenuItem(Messages.Add_SymbolicName);
		menuItemEditSymName.setOnAction(e -> {
			// The dialog opens on the default display's active SWT shell and edits this pin's
			// model.
			SymbolicNameDialog dialog = new SymbolicNameDialog(Display.getDefault().getActiveShell(), pinModel);
			dialog.open();
		});
		
		return menuItemEditSymName;
	}
	
	private void checkMenuItem(ContextMenu cm) {
		Map<String, EnumLockType> lockedFuncsIds = pinModel.getLockedFuncsIds();
		Set<String> allocatedFuncIds = pinModel.getAllocator().getAllocatedFuncIds(pinModel.getPinNum());
		// Item 0 is disabled whenever any function is locked, which matches the guard in its
		// action.
		if (cm.getItems().get(0) instanceof CheckMenuItem) {
			((CheckMenuItem) cm.getItems().get(0)).setDisable(!lockedFuncsIds.isEmpty());
		}
		// Only function items are visited: the first two and last two items are skipped, and i - 2
		// maps a menu index to a list index, e.g. index 2 is function 0. The name-only menu has
		// one item, so the loop does not run for it.
		for (int i = 2; i < cm.getItems().size()-2; i++) {
			boolean selected = allocatedFuncIds.contains(pinModel.getPinFuncInfoList().get(i - 2).getId());
			CheckMenuItem menuItem = (CheckMenuItem) cm.getItems().get(i);
			menuItem.setSelected(selected);
			// The secured test comes first, so a secured function stays enabled with the secure
			// icon even if it is also locked.
			if(PinSecureUtil.isFuncOrGPIOSecured(menuItem.getId(), pinModel.getAllocator())) {
				menuItem.setDisable(false);
				menuItem.setGraphic(new ImageView(secureIcon));

			}
			else if ((!lockedFuncsIds.isEmpty() && lockedFuncsIds.containsKey(menuItem.getId()))
					|| (PinSecureUtil.isLockedOrSecured(menuItem.getId(), pinModel.getAllocator()) == PinSecureUtil.NORMAL_LOCKED)) {
				menuItem.setDisable(true);
				menuItem.setGraphic(new ImageView(lockedIcon));
			}
			else {
				menuItem.setDisable(false);
				menuItem.setGraphic(null);
			}
		}
	}

	private void displayPinDir(int dirValue) {
		currentDirValue = dirValue;
		if (isHidePinDir()) {
			hidePinDir();
			return;
		}
	
		// Each known direction matches one branch; any other value leaves the nodes' visibility
		// unchanged.
		if (dirValue == PinDir.I.getValue().intValue()) {
			pinline.setVisible(true);
			outputpin.setVisible(false);
			inputpin.setVisible(true);
		}
		if (dirValue == PinDir.O.getValue().intValue()) {
			pinline.setVisible(true);
			outputpin.setVisible(true);
			inputpin.setVisible(false);
		}
		if (dirValue == PinDir.IO.getValue().intValue()) {
			pinline.setVisible(true);
			outputpin.setVisible(true);
			inputpin.setVisible(true);
		}
		if (dirValue == PinDir.NONE.getValue().intValue()) {
			pinline.setVisible(false);
			outputpin.setVisible(false);
			inputpin.setVisible(false);
		}
	}

	protected void updatePinDir() {
		if (isHidePinDir()) {
			hidePinDir();
		} else {
			// Restores the colour bar, arrows, name offset and 147-wide click area that hidePinDir
			// changed.
			pincolor.setVisible(true);
			displayPinDir(currentDirValue);
			portName.setTranslateX(0);
			pinclick.setWidth(147);
		}
	}

	protected boolean isHidePinDir() {
		// Direction arrows are shown only in the outer-pad IO direction category.
		return !pinModel.categoryViewProperty().getValue().getName()
				.equals(Messages.Top_Category_IODirection_In_OuterPad);
	}

	protected void hidePinDir() {
		pinline.setVisible(false);
		outputpin.setVisible(false);
		inputpin.setVisible(false);
		pincolor.setVisible(false);
		// The click area shrinks to 68, so only the name rectangle part remains clickable.
		pinclick.setWidth(68);
	}

}
