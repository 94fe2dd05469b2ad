/*
 * Drives an interactive pin-grid view. Mouse events on the scrollable canvas find the pin under
 * the pointer, highlight it, show its tooltip and, on right-click, build a context menu of its
 * function options. setModel hooks each package pin model's properties so that the matching Pin's
 * label, color and scheme are recomputed through updatePinGridModel. Each change to a Pin property
 * then redraws that one pin through content. Choosing a menu option writes the function back to
 * the package pin model, and a separate off-screen canvas renders the whole grid at scale 1 for
 * image export.
 */
package com.velrator.tools.pinconfigurator.ui.view.hugetop;

import com.velrator.tools.pinconfigurator.ui.common.JFXImagePool;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.AbstractPackagePinModel;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinLabelView;
import com.velrator.tools.pinconfigurator.ui.pinmodel.SymbolicNameDialog;
import com.velrator.tools.pinconfigurator.util.EnumLockType;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.embed.swt.FXCanvas;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Point2D;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Display;

public class BgaController implements Initializable {

	@FXML
	private ScrollableCanvasPane canvas;
	@FXML
	private BgaContent content;

	/**
	 * Null until setModel runs, so updateColor, the menu and the hover logic rely on setModel
	 * having been called first.
	 */
	private PinGridModel model;

	private ContextMenu menu;
	private Tooltip tooltip;
	/**
	 * Pin last found under the pointer by selectPin, or null when the pointer is over empty space;
	 * the symbolic-name menu item reads it too.
	 */
	private Pin lastSelectedPin;

	private FXCanvas fxCanvas;
	/**
	 * Created in setModel, so getImage returns null before a model is set.
	 */
	private SnapshotCanvas snapshotCanvas;

	/*
	 * Icons of context menu
	 */
	private Image lockedIcon = JFXImagePool.getImage("resources/ui/lock.gif"); //$NON-NLS-N$
	private Image secureIcon = JFXImagePool.getImage("resources/ui/secure.png"); //$NON-NLS-N$
	private Image pencilIcon = JFXImagePool.getImage("resources/ui/doc_co.png"); //$NON-NLS-N$

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// One menu is reused for every right-click; showMenu clears and refills its items each
		// time.
		menu = new ContextMenu();
		menu.setStyle("-fx-max-width: 600px");

		tooltip = new Tooltip();

		// Any click first hides an open menu. A secondary click then focuses the SWT host before
		// showing the menu, so the focusLost listener can later hide it; this needs setFxCanvas to
		// have run.
		canvas.setOnMouseClicked((event) -> {

			menu.hide();

			if (event.getButton() == MouseButton.SECONDARY) {
				fxCanvas.setFocus();
				showMenu(event.getX(), event.getY());
			}
		});
		canvas.setOnMouseMoved((event) -> {
			selectPin(event.getX(), event.getY());
			showTooltip(event.getX(), event.getY());
		});
		// Scrolling moves the grid under a still pointer, so open popups are hidden and the
		// hovered pin is found again.
		canvas.setOnScroll((event) -> {
			menu.hide();
			tooltip.hide();
			selectPin(event.getX(), event.getY());
		});
		canvas.setOnMouseDragged((event) -> {

		});
	}

	public void zoomIn() {
		canvas.zoomIn();
	}

	public void zoomOut() {
		canvas.zoomOut();
	}

	public void zoomOriginal() {
		canvas.zoomOriginal();
	}

	public void zoomFit() {
		canvas.zoomFit();
	}

	/**
	 * Redraws the snapshot canvas from the current pin state before taking the snapshot, so the
	 * image shows the latest labels and colors.
	 */
	public WritableImage getImage() {
		if (snapshotCanvas == null) {
			return null;
		}
		snapshotCanvas.update();
		return snapshotCanvas.snapshot(new SnapshotParameters(), null);
	}

	public void updateColor() {
		// Only the two color properties are copied; the listeners from addPinListeners redraw each
		// pin whose color actually changed.
		for (Pin pin : model.getPins()) {
			AbstractPackagePinModel pkgPinModel = model.getBgaModel().getPinModel(pin.getName());
			pin.getColor().set(pkgPinModel.getPinColor());
			pin.getCategoryColor().set(pkgPinModel.getPinCategoryColor());
		}
	}

	public void setModel(PinGridModel model) {
		this.model = model;

		content.setModel(model);

		for (Pin pin : model.getPins()) {
			AbstractPackagePinModel pinModel = model.getBgaModel().getPinModel(pin.getName());
			// A change of label view mode recomputes the label from the function name, falling
			// back to the pin name. For example, pin "A1" with no function assigned passes "A1",
			// which is shown only in MODULE_NAME mode.
			pinModel.pinLabelViewProperty().addListener((viewMode, oldVal, newVal) -> {
				String name = pinModel.getPinFuncName();
				if(name.isEmpty()) {
					name=pinModel.getPinName();
				}
				updatePinGridModel(pin, name);
			});
			// Passes the pin's current label so that a color change keeps the text already shown
			// in MODULE_NAME mode.
			pinModel.pinCategoryColorProperty().addListener((color, oldVal, newVal) -> {
				this.updatePinGridModel(pin,pin.getLabel().get());
			});
			addPinListeners(pin);
		}

		// The snapshot canvas has its own BgaContent, so exporting never changes the on-screen
		// zoom or scroll position.
		snapshotCanvas = new SnapshotCanvas();
		snapshotCanvas.initialize();
	}

	public void setFxCanvas(FXCanvas fxCanvas) {
		this.fxCanvas = fxCanvas;

		// Hides the menu when the SWT canvas loses focus, so it does not stay open over other
		// widgets.
		fxCanvas.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {

			}

			@Override
			public void focusLost(FocusEvent e) {
				menu.hide();
			}

		});
	}

	/**
	 * Recomputes all display state of one pin, and returns without change if the package model has
	 * no entry for the pin's name. The label follows a fixed order: MODULE_NAME mode shows
	 * selectedFunc, otherwise a disabled pin shows "-", otherwise the pin name.
	 */
	public void updatePinGridModel(Pin pin,String selectedFunc) {
		AbstractPackagePinModel pkgPinModel = model.getBgaModel().getPinModel(pin.getName());
		if (pkgPinModel == null) {
			return;
		}
		pin.setTooltip(pkgPinModel.tooltipProperty().get());
		// Stays selected while the package model or the allocator highlights the pin, so an
		// external highlight is not lost on refresh.
		pin.getSelected().set(
				pkgPinModel.getIsHighlighted() || pkgPinModel.getAllocator().isPinHighlighed(pin.getName()));
		if(pkgPinModel.pinLabelViewProperty().get() == PinLabelView.MODULE_NAME) {
			pin.getLabel().set(selectedFunc);
			
		}else if(pkgPinModel.disableProperty().get()) {
			pin.getLabel().set("-"); //$NON-NLS-N$
		}else {
			pin.getLabel().set(pkgPinModel.getPinName());
		}
		pin.getColor().set(pkgPinModel.getPinColor());
		pin.getCategoryColor().set(pkgPinModel.getPinCategoryColor());

		// Map the pin direction to a drawing scheme
		if (!pkgPinModel.getPinFuncName().isEmpty()) {
			// Direction 1 draws lines and 2 draws a circle. Direction 3 combines both flags with
			// bitwise OR, and any other value draws nothing extra.
			switch (pkgPinModel.pinDirProperty().get()) {
			case 1:
				pin.getScheme().set(BgaColorScheme.LINES);
				break;
			case 2:
				pin.getScheme().set(BgaColorScheme.CIRCLE);
				break;
			case 3:
				pin.getScheme().set(BgaColorScheme.CIRCLE | BgaColorScheme.LINES);
				break;
			default:
				pin.getScheme().set(BgaColorScheme.NONE);
				break;
			}
		} else {
			pin.getScheme().set(BgaColorScheme.NONE);
		}
	}

	/**
	 * Expects lastSelectedPin to be non-null. When a symbolic name exists, the label becomes that
	 * name with a leading "_", which JavaFX menu items treat as a mnemonic marker, and a pencil
	 * icon is added.
	 */
	private MenuItem createEditSymMenuItem() {
		MenuItem editSymNameMenuItem = new MenuItem(Messages.Add_SymbolicName);
		AbstractPackagePinModel pkgPinModel = model.getBgaModel().getPinModel(lastSelectedPin.getName());
		String symbolicName = pkgPinModel.getSymbolicName(lastSelectedPin.getName());
		if (!symbolicName.equals("")) { //$NON-NLS-N$
			editSymNameMenuItem.setText("_" + symbolicName); //$NON-NLS-N$
			editSymNameMenuItem.setGraphic(new ImageView(pencilIcon));
		}
		editSymNameMenuItem.setOnAction(e -> {
			if (lastSelectedPin != null) {
				// Opens under the active SWT shell with the package pin model captured when the
				// menu was built.
				SymbolicNameDialog dialog = new SymbolicNameDialog(Display.getDefault().getActiveShell(),pkgPinModel);
				dialog.open();
			}
		});

		return editSymNameMenuItem;
	}

	/**
	 * Ignores the choice when the pin has no package model or any locked function; otherwise it
	 * stores the option id and shows the option name as the label.
	 */
	private void updatePinModel(Pin pin, Option option) {
		AbstractPackagePinModel pkgPinModel = model.getBgaModel().getPinModel(pin.getName());
		if (pkgPinModel == null) {
			return;
		}

		if (!pkgPinModel.getLockedFuncsIds().isEmpty()) {
			return;
		}

		pkgPinModel.setFunction(option.getId());

		updatePinGridModel(pin,option.getName());
	}

	/**
	 * A change to any of the five display properties redraws just this pin.
	 */
	private void addPinListeners(Pin pin) {

		pin.getLabel().addListener((observable, oldValue, newValue) -> {
			content.drawPin(pin);
		});
		pin.getColor().addListener((observable, oldValue, newValue) -> {
			content.drawPin(pin);
		});
		pin.getCategoryColor().addListener((observable, oldValue, newValue) -> {
			content.drawPin(pin);
		});
		pin.getScheme().addListener((observable, oldValue, newValue) -> {
			content.drawPin(pin);
		});
		pin.getSelected().addListener((observable, oldValue, newValue) -> {
			content.drawPin(pin);
		});

	}

	/**
	 * Does nothing when no pin is under the pointer or the pin cannot be edited.
	 */
	private void showMenu(double x, double y) {

		Pin pin = content.findPinByCoordinates(x, y);

		if (pin == null) {
			return;
		}

		AbstractPackagePinModel pkgPinModel = model.getBgaModel().getPinModel(pin.getName());
		if (!pkgPinModel.canEdit()) {
			return;
		}

		menu.getItems().clear();
		for (Option option : pin.getOptions()) {
			createMenuItem(pin, option);
		}

		// Add symbolic name menu item.
		if (pkgPinModel.pinLabelViewProperty().get() == PinLabelView.SYMBOLIC_NAME) {
			SeparatorMenuItem separatorEditSymNameMenuItem = new SeparatorMenuItem();

			menu.getItems().addAll(separatorEditSymNameMenuItem, createEditSymMenuItem());
		}

		// ContextMenu.show takes screen coordinates, so the canvas-local point is converted first.
		Point2D point = canvas.localToScreen(x, y);
		menu.show(canvas, point.getX(), point.getY());
	}

	private void createMenuItem(Pin pin, Option option) {

		CheckMenuItem item = new CheckMenuItem(option.getName());
		// The option name is compared with the "not assigned" text without its first character.
		String rawOption = option.getName().substring(1);
		item.setOnAction((event) -> {
			updatePinModel(pin, option);
		});
		AbstractPackagePinModel pkgPinModel = model.getBgaModel().getPinModel(pin.getName());
		Map<String, EnumLockType> lockedFuncsIds = pkgPinModel.getLockedFuncsIds();
		menu.getItems().add(item);

		// The "not assigned" entry is disabled while any lock exists and is followed by a
		// separator. Because the secured check comes first, a secured option stays enabled with
		// the secure icon even if it is also locked.
		if (rawOption.equalsIgnoreCase(Messages.Pins_NotAssigned)) {
			item.setDisable(!lockedFuncsIds.isEmpty());
			SeparatorMenuItem separatorMenuItem = new SeparatorMenuItem();
			menu.getItems().add(separatorMenuItem);

		} else if (PinSecureUtil.isFuncOrGPIOSecured(option.getId(), pkgPinModel.getAllocator())) {
			item.setDisable(false);
			item.setGraphic(new ImageView(secureIcon));
		} else if ((!lockedFuncsIds.isEmpty() && lockedFuncsIds.containsKey(option.getId()))
				|| PinSecureUtil.isLockedOrSecured(option.getId(), pkgPinModel.getAllocator()) == PinSecureUtil.NORMAL_LOCKED) {
			item.setDisable(true);
			item.setGraphic(new ImageView(lockedIcon));
		} else {
			item.setDisable(false);
			item.setGraphic(null);
		}

		// Checks the item when the allocator lists its id among the pin's allocated functions;
		// several items can be checked at once.
		pkgPinModel.getAllocator().getAllocatedFuncIds(pin.getName()).forEach(id -> {
			if (id.equals(option.getId()))
				item.setSelected(true);
		});

	}

	/**
	 * Nothing changes if the pointer stays on the same pin. Moving from a pin to empty space
	 * deselects that pin unless it is highlighted elsewhere, and lastSelectedPin becomes null.
	 */
	private void selectPin(double x, double y) {

		Pin pin = content.findPinByCoordinates(x, y);

		if (lastSelectedPin == pin) {
			return;
		}

		if (lastSelectedPin != null) {
			AbstractPackagePinModel pkgPinModel = model.getBgaModel().getPinModel(lastSelectedPin.getName());
			boolean selectedOnTree = pkgPinModel.getIsHighlighted()
					|| pkgPinModel.getAllocator().isPinHighlighed(lastSelectedPin.getName());
			if (!selectedOnTree) {
				lastSelectedPin.getSelected().set(false);
			}
		}

		if (pin != null) {
			pin.getSelected().set(true);
		}

		lastSelectedPin = pin;
	}

	private void showTooltip(double x, double y) {

		Pin pin = content.findPinByCoordinates(x, y);

		// Uninstalls the tooltip over empty space so an empty tip is not shown.
		if (pin == null) {
			tooltip.setText("");
			Tooltip.uninstall(canvas, tooltip);
			return;
		}

		tooltip.setText(pin.getTooltip());
		Tooltip.install(canvas, tooltip);
	}

	/**
	 * Off-screen canvas sized to the content at scale 1, plus the zoom-fit correction height. For
	 * example, a correction of 20 adds 20 to the height and shifts drawing by -10, centering the
	 * grid vertically.
	 */
	private class SnapshotCanvas extends Canvas {

		/**
		 * Separate from the outer content field, which draws the on-screen grid.
		 */
		private BgaContent content;

		private double width;
		private double height;

		public SnapshotCanvas() {

		}

		public void initialize() {
			content = new BgaContent();
			content.initialize(this);
			content.setModel(model);
			content.setScale(1.0);

			width = content.getWidth();
			height = content.getHeight();
			height += content.getZoomFitCorrectionHeight();

			setWidth(width);
			setHeight(height);
			
			content.setVerticalOffset(-0.5*content.getZoomFitCorrectionHeight());
		}

		public void update() {
			content.draw(width, height);
		}
	}
}
