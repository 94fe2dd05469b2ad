/*
 * Holds the zoom and context menu state shared by the package top view controllers. createZoomPane
 * must run before zooming, FIT or getImage, since it sets the package node and the panes those
 * use. setFxCanvas hooks the SWT focus loss that hides the menu recorded by setActiveMenu. The
 * current scale lives in one field, so repeated zoom steps multiply from it.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.ui.common.PinConFXCanvas;
import com.velrator.tools.pinconfigurator.ui.pinmodel.ZoomType;
import com.velrator.tools.pinconfigurator.ui.viewmodel.PackageViewModel;

import javafx.beans.binding.Bindings;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.StackPane;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Base of the FXML controllers of the package top views (QFP, QFN custom). The package node sits
 * in a zoom pane, which the tool bar scales and rotates, inside a scroll pane that centres it.
 * The pin views report their open context menu here, so that only one is open at a time and it
 * closes when the SWT canvas loses the focus.
 */
public abstract class PackageViewBase {

	/** Factor of one zoom in or zoom out step. */
	private static final double ZOOM_STEP = 1.1;

	private Node packageNode;

	private Group zoomPane;

	private ScrollPane scrollPane;

	/**
	 * Scale applied to the zoom pane; it starts at 1 and changes only through setScale.
	 */
	private double scale = 1.0;

	/**
	 * Last menu passed to setActiveMenu. It stays here after it is hidden, so hide may be called
	 * on it again.
	 */
	private ContextMenu activeMenu;

	protected PackageViewModel viewModel;

	protected PinConFXCanvas fxCanvas;

	/**
	 * Wraps the package node: scaling and rotating the returned pane's zoom pane resizes the
	 * scrolled area.
	 */
	public Parent createZoomPane(Node node) {
		packageNode = node;
		// Scale and rotation go on this group. The outer Group takes the transformed bounds as its
		// own, so the scrolled content grows and shrinks with the zoom.
		zoomPane = new Group(node);
		StackPane centred = new StackPane(new Group(zoomPane));
		scrollPane = new ScrollPane(centred);
		// The StackPane is never smaller than the viewport, so a small package is centred in it
		// and a larger one makes it grow and scroll.
		centred.minWidthProperty().bind(
				Bindings.createDoubleBinding(() -> scrollPane.getViewportBounds().getWidth(), scrollPane.viewportBoundsProperty()));
		centred.minHeightProperty().bind(
				Bindings.createDoubleBinding(() -> scrollPane.getViewportBounds().getHeight(), scrollPane.viewportBoundsProperty()));
		return scrollPane;
	}

	/**
	 * Subclasses lay out the package after calling this.
	 */
	public void createPackage(PackageViewModel viewModel) {
		this.viewModel = viewModel;
	}

	public void setFxCanvas(PinConFXCanvas fxCanvas) {
		this.fxCanvas = fxCanvas;
		fxCanvas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (activeMenu != null) {
					// The focus listener is added on each call, so setting the canvas twice adds
					// two listeners.
					activeMenu.hide();
				}
			}
		});
	}

	public Node getZoomPane() {
		return zoomPane;
	}

	/**
	 * ZOOMIN and ZOOMOUT scale by one step; other types are left to {@link #changeViewType}.
	 */
	public void zoomInOutDevice(ZoomType zoomType) {
		if (zoomType == ZoomType.ZOOMIN) {
			// Steps multiply: two zoom-ins from 1.0 give 1.1 and then 1.21, and one zoom-out
			// divides that back to 1.1.
			setScale(scale * ZOOM_STEP);
		} else if (zoomType == ZoomType.ZOOMOUT) {
			setScale(scale / ZOOM_STEP);
		}
	}

	/**
	 * ORIGINAL shows the package at scale 1, FIT scales it (as rotated) to the visible area.
	 */
	public void changeViewType(ZoomType zoomType) {
		if (zoomType == ZoomType.ORIGINAL) {
			setScale(1.0);
		} else if (zoomType == ZoomType.FIT) {
			Bounds shown = zoomPane.getBoundsInParent();
			Bounds viewport = scrollPane.getViewportBounds();
			// A pane with zero width or height would divide by zero, so FIT leaves the scale as it
			// is.
			if (shown.getWidth() > 0 && shown.getHeight() > 0) {
				// boundsInParent already includes the current scale and rotation, so the ratio
				// multiplies the current scale. For example, a 400×200 pane at scale 2 in a
				// 300×300 viewport gives 2 × min(0.75, 1.5) = 1.5.
				setScale(scale * Math.min(viewport.getWidth() / shown.getWidth(), viewport.getHeight() / shown.getHeight()));
			}
		}
	}

	/**
	 * The package at scale 1, unrotated.
	 */
	public WritableImage getImage() {
		// The zoom scale sits on the parent group, not on this node. A null image lets snapshot
		// allocate one of the right size.
		return packageNode.snapshot(new SnapshotParameters(), null);
	}

	/**
	 * The given menu was just shown: an earlier one still open is hidden.
	 */
	public void setActiveMenu(ContextMenu menu) {
		// Reporting the same menu again leaves it open.
		if (activeMenu != null && activeMenu != menu) {
			activeMenu.hide();
		}
		activeMenu = menu;
	}

	private void setScale(double newScale) {
		scale = newScale;
		// X and Y share one factor, so the package keeps its proportions.
		zoomPane.setScaleX(scale);
		zoomPane.setScaleY(scale);
	}
}
