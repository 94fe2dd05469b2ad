/*
 * Draws a left-side QFP pin row, where the pin body points toward the pin number at x 260. From
 * left to right the row holds a right-aligned port name (x 0 to 105), a coloured body with a lead
 * line and two direction triangles, a 68-pixel function box at x 187, and a transparent click
 * overlay. createBinding adds bold port names on highlight, a wider outline on pin highlight and
 * function-driven text. The direction overrides move the overlay between the body and the function
 * box.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel;

import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.RadialGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

/**
 * This class is used to draw pin components of a QFP package View.
 *
 */
public class QfpLeftPinView extends QfpPinView {
	/**
	 * QfpLeftPinView constructor.
	 * 
	 * @param base
	 *            PackageViewBase
	 */
	public QfpLeftPinView(PackageViewBase base) {
		super(base);
	}

	/**
	 * Create Pin Components
	 * 
	 * @return AnchorPane
	 */
	@SuppressWarnings("PMD.NcssCount")
	public AnchorPane createLeftPinViewContent() {
		pinNum = new Label();
		pinNum.setLayoutX(260.0);
		pinNum.setPrefHeight(24.0);
		pinNum.setPrefWidth(33.0);
		pinNum.setText(null);
		pincolor = new Rectangle();
		pincolor.setFill(Color.web("#81a5c6"));
		pincolor.setHeight(24.0);
		pincolor.setLayoutX(107.0);
		pincolor.setStroke(Color.BLACK);
		pincolor.setStrokeType(StrokeType.INSIDE);
		pincolor.setStrokeWidth(0.0);
		pincolor.setWidth(82.0);
		portName = new Label();
		portName.setLayoutX(0.0);
		portName.setPrefHeight(24.0);
		portName.setPrefWidth(105.0);
		portName.setText(null);
		pinline = new Line();
		pinline.setEndX(75.0);
		pinline.setLayoutX(100.75);
		pinline.setLayoutY(12.0);
		pinline.setStartX(9.8);
		pinline.setStrokeMiterLimit(2.0);

		// A triangle 100 by 100 units scaled by 0.2 and 0.17, so it renders roughly 20 by 17
		// pixels before rotation.
		outputpin = new Polygon(-50, 40, 50, 40, 0, -60);
		outputpin.setLayoutX(122.0);
		outputpin.setLayoutY(19.5);
		outputpin.setRotate(29.6);
		outputpin.setScaleX(0.2);
		outputpin.setScaleY(0.17);
		outputpin.setStroke(Color.BLACK);
		outputpin.setStrokeType(StrokeType.INSIDE);
		outputpin.setStrokeWidth(2.0);
		// Both gradient stops are black, so the triangle fill is uniform black.
		Stop[] outputPinStops = new Stop[] { new Stop(0, Color.BLACK), new Stop(1, Color.BLACK) };
		RadialGradient outputPinRadialGradient = new RadialGradient(0.0, 0.0, 0.34444444444444433,
				0.7238095238095238, 0.5, true, null, outputPinStops);
		outputpin.setFill(outputPinRadialGradient);

		inputpin = new Polygon(-50, 40, 50, 40, 0, -60);
		inputpin.setLayoutX(169.0);
		inputpin.setLayoutY(22.0);
		inputpin.setRotate(90.0);
		inputpin.setScaleX(0.2);
		inputpin.setScaleY(0.17);
		inputpin.setStroke(Color.BLACK);
		inputpin.setStrokeType(StrokeType.INSIDE);
		inputpin.setStrokeWidth(2.0);
		Stop[] inputPinStops = new Stop[] { new Stop(0, Color.BLACK), new Stop(1, Color.BLACK) };
		RadialGradient inputPinRadialGradient = new RadialGradient(0.0, 0.0, 0.4888888888888889, 0.5, 0.5, true, null,
				inputPinStops);
		inputpin.setFill(inputPinRadialGradient);
		portNameRec = new Rectangle();
		portNameRec.setFill(Color.WHITE);
		portNameRec.setHeight(24.0);
		portNameRec.setLayoutX(187.0);
		portNameRec.setStroke(Color.BLACK);
		portNameRec.setStrokeType(StrokeType.INSIDE);
		portNameRec.setWidth(68.0);
		pinFunc = new Label();
		pinFunc.setLayoutX(192.0);
		pinFunc.setPrefHeight(24.0);
		pinFunc.setPrefWidth(62.0);
		pinclick = new Rectangle();
		pinclick.setFill(Color.DODGERBLUE);
		pinclick.setHeight(24.0);
		pinclick.setLayoutX(187.0);
		pinclick.setLayoutY(1.0);
		pinclick.setOpacity(0.0);
		pinclick.setStroke(Color.BLACK);
		pinclick.setStrokeType(StrokeType.INSIDE);
		pinclick.setStrokeWidth(2.0);
		pinclick.setWidth(68.0);
		
		// Create anchor pane to handle pin view label.
		anchorPane = new AnchorPane(pinNum, pincolor, portName, pinline, outputpin, inputpin, portNameRec, pinFunc,
				pinclick);
		anchorPane.setPrefHeight(24.0);
		anchorPane.setPrefWidth(293.0);
		return anchorPane;
	}

	@Override
	public void createBinding(QfpPinModel model) {
		super.createBinding(model);
		// The base binding must be released, because setDisplayFunction writes the text directly.
		pinFunc.textProperty().unbind();
		this.setDisplayFunction();
		portName.setAlignment(Pos.CENTER_RIGHT);
		// Only the weight is swapped; the font name and size are taken from the current font so
		// they carry over.
		pinModel.nameIsHighlightedProperty().addListener(observable -> {
			if (((FontWeight) pinModel.nameIsHighlightedProperty().get()).equals(FontWeight.BOLD)) {
				portName.setFont(Font.font(portName.getFont().getName(), FontWeight.BOLD, FontPosture.REGULAR,
						portName.getFont().getSize()));
			} else {
				portName.setFont(Font.font(portName.getFont().getName(), FontWeight.NORMAL, FontPosture.REGULAR,
						portName.getFont().getSize()));
			}
		});

		pinModel.pinIsHighlightedProperty().addListener((ObservableValue<? extends Color> observable, Color oldValue,
				Color newValue) -> {
			// When highlighted, the box widens from 68 to 76 and moves from 187 to 179, so its
			// right edge stays at 255 and it grows 8 pixels toward the port name.
			if (((Color) pinModel.pinIsHighlightedProperty().get()).equals(Color.BLACK)) {
				portNameRec.setWidth(68.0);
				portNameRec.setLayoutX(187.0);
				portNameRec.setStrokeWidth(1.0);
			} else {
				portNameRec.setWidth(76.0);
				portNameRec.setLayoutX(179.0);
				portNameRec.setStrokeWidth(5.0);
			}
		});
		pinModel.pinFuncProperty().addListener(observable -> setDisplayFunction());
	}

	@Override
	protected void updatePinDir() {
		super.updatePinDir();
		// While the direction is shown, the overlay moves to x 108 over the coloured body at 107.
		if (!this.isHidePinDir()) {
			pinclick.setLayoutX(108.0);
		}
	}

	@Override
	protected void hidePinDir() {
		super.hidePinDir();
		// With the direction hidden, the port name shifts 78 pixels right into the freed space,
		// and the overlay returns over the function box at 187.
		portName.setTranslateX(78);
		pinclick.setLayoutX(187.0);
	}
}
