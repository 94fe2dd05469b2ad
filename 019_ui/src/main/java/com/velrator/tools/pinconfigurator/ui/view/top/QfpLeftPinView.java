/*
 * Lays out one pin of a QFP package drawn on the left edge, adding left-side behaviour to
 * QfpPinView. From left to right it places a right-aligned port name, a coloured rectangle, a line
 * with output and input arrowheads, the function box and the pin number. A transparent rectangle
 * over the function box serves as the hit area. createBinding unbinds the function text so it is
 * recomputed from the model, and reacts to name and pin highlight changes. The direction show and
 * hide overrides move the hit area and the port name.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel;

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
 * QFP Left Pin View Template
 *
 */
public class QfpLeftPinView extends QfpPinView{

	public QfpLeftPinView(PackageViewBase base) {
		super(base);
	}
	/**
	 * Must run before createBinding, which uses the nodes created here.
	 */
	public AnchorPane createLeftPinViewContent() {
		pinNum = new Label();
		pinNum.setLayoutX(260.0);
		pinNum.setPrefHeight(24.0);
		pinNum.setPrefWidth(33.0);
		pinNum.setText(null);

		pincolor = new Rectangle();
		pincolor.setFill(javafx.scene.paint.Color.web("#81a5c6"));
		pincolor.setHeight(24.0);
		pincolor.setLayoutX(107.0);
		pincolor.setStroke(javafx.scene.paint.Color.BLACK);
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

		// Both arrowheads use the same 100-by-100-unit triangle scaled to about 20 by 17 pixels;
		// the output one is tilted 29.6 degrees and the input one turned 90.
		outputpin = new Polygon(new double[] { -50.0, 40.0, 50.0, 40.0, 0.0, -60.0 });
		outputpin.setLayoutX(122.0);
		outputpin.setLayoutY(19.5);
		outputpin.setRotate(29.6);
		outputpin.setScaleX(0.2);
		outputpin.setScaleY(0.17);
		outputpin.setStroke(javafx.scene.paint.Color.BLACK);
		outputpin.setStrokeType(StrokeType.INSIDE);
		outputpin.setStrokeWidth(2.0);
		// Both gradient stops are black, so the fill is solid black.
		Stop[] outputPinStops = new Stop[] { new Stop(0.0, javafx.scene.paint.Color.BLACK), new Stop(1.0, javafx.scene.paint.Color.BLACK) };
		RadialGradient outputPinRadialGradient =
			new RadialGradient(0.0, 0.0, 0.34444444444444433, 0.7238095238095238, 0.5, true, null, outputPinStops);
		outputpin.setFill(outputPinRadialGradient);

		inputpin = new Polygon(new double[] { -50.0, 40.0, 50.0, 40.0, 0.0, -60.0 });
		inputpin.setLayoutX(169.0);
		inputpin.setLayoutY(22.0);
		inputpin.setRotate(90.0);
		inputpin.setScaleX(0.2);
		inputpin.setScaleY(0.17);
		inputpin.setStroke(javafx.scene.paint.Color.BLACK);
		inputpin.setStrokeType(StrokeType.INSIDE);
		inputpin.setStrokeWidth(2.0);
		Stop[] inputPinStops = new Stop[] { new Stop(0.0, javafx.scene.paint.Color.BLACK), new Stop(1.0, javafx.scene.paint.Color.BLACK) };
		RadialGradient inputPinRadialGradient =
			new RadialGradient(0.0, 0.0, 0.4888888888888889, 0.5, 0.5, true, null, inputPinStops);
		inputpin.setFill(inputPinRadialGradient);

		portNameRec = new Rectangle();
		portNameRec.setFill(javafx.scene.paint.Color.WHITE);
		portNameRec.setHeight(24.0);
		portNameRec.setLayoutX(187.0);
		portNameRec.setStroke(javafx.scene.paint.Color.BLACK);
		portNameRec.setStrokeType(StrokeType.INSIDE);
		portNameRec.setWidth(68.0);

		pinFunc = new Label();
		pinFunc.setLayoutX(192.0);
		pinFunc.setPrefHeight(24.0);
		pinFunc.setPrefWidth(62.0);

		// Invisible hit area over the function box; updatePinDir and hidePinDir later change its x
		// position.
		pinclick = new Rectangle();
		pinclick.setFill(javafx.scene.paint.Color.DODGERBLUE);
		pinclick.setHeight(24.0);
		pinclick.setLayoutX(187.0);
		pinclick.setLayoutY(1.0);
		pinclick.setOpacity(0.0);
		pinclick.setStroke(javafx.scene.paint.Color.BLACK);
		pinclick.setStrokeType(StrokeType.INSIDE);
		pinclick.setStrokeWidth(2.0);
		pinclick.setWidth(68.0);

		anchorPane = new AnchorPane(pinNum, pincolor, portName, pinline, outputpin, inputpin,
				portNameRec, pinFunc,pinclick);
		anchorPane.setPrefHeight(24.0);
		anchorPane.setPrefWidth(293.0);

		return anchorPane;
	}

	@Override
	public void createBinding(QfpPinModel model) {
		super.createBinding(model);
		// Removes the inherited binding so setDisplayFunction can set the text, then fills it in
		// once.
		pinFunc.textProperty().unbind();
		setDisplayFunction();

		// Right alignment keeps the port name against the coloured rectangle that starts at x 107.
		portName.setAlignment(Pos.CENTER_RIGHT);
		pinModel.nameIsHighlightedProperty().addListener(arg -> {
			// Bold highlighting builds a font with the same name and size, so only the weight
			// changes.
			if(pinModel.nameIsHighlightedProperty().get().equals(FontWeight.BOLD)) {
				portName.setFont(Font.font(portName.getFont().getName(), FontWeight.BOLD, FontPosture.REGULAR, portName.getFont().getSize()));
			}else {
				portName.setFont(Font.font(portName.getFont().getName(), FontWeight.NORMAL, FontPosture.REGULAR, portName.getFont().getSize()));
			}

		});

		pinModel.pinIsHighlightedProperty().addListener((observable, oldValue, newValue) -> {
			// Black or white means not highlighted; when highlighted the box grows from 68 to 76
			// wide and moves from x 187 to 179, so its right edge stays at 255, it widens
			// leftwards, and it gets a 5px inside stroke.
			if(pinModel.pinIsHighlightedProperty().get().equals(javafx.scene.paint.Color.BLACK)||pinModel.pinIsHighlightedProperty().get().equals(Color.WHITE)) {
				portNameRec.setWidth(68.0);
				portNameRec.setLayoutX(187.0);
				portNameRec.setStrokeWidth(1.0);
			}else {
				portNameRec.setWidth(76.0);
				portNameRec.setLayoutX(179.0);
				portNameRec.setStrokeWidth(5.0);
			}
		});
		// Function changes re-evaluate the label now that it is unbound.
		pinModel.pinFuncProperty().addListener(arg -> setDisplayFunction());
	}

	@Override
	protected void updatePinDir() {
		super.updatePinDir();
		// With directions shown, the hit area moves to x 108, just inside the coloured rectangle
		// at 107, instead of lying over the function box.
		if(!isHidePinDir()) {
			pinclick.setLayoutX(108.0);
		}
	}

	@Override
	protected void hidePinDir() {
		super.hidePinDir();
		// Hiding directions moves the port name 78px right by translation, leaving its layout
		// position unchanged, and returns the hit area to x 187 over the function box.
		portName.setTranslateX(78.0);
		pinclick.setLayoutX(187.0);
	}
}
