/*
 * Lays out the nodes of a pin on the right side of a QFP package and extends the base binding.
 * createRightPinViewContent must run before createBinding because it creates every node field.
 * Left to right come the pin number, the name rectangle with the function label and transparent
 * click area, the colour bar with direction line and arrows, then the port name at x 193. After
 * the base binding, the function text is unbound and driven by setDisplayFunction, and highlight
 * changes set the name font weight and the rectangle stroke.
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
 * QFP Right Pin View
 *
 */
public class QfpRightPinView extends QfpPinView {

	/**
	 * Constructor
	 * 
	 * @param base PackageViewBase
	 */
	public QfpRightPinView(PackageViewBase base) {
		super(base);
	}

	/**
	 * Create right pin contained AnchorPane
	 * 
	 * @return AnchorPane right pin
	 */
	public AnchorPane createRightPinViewContent() {
		pinNum = new Label();
		pinNum.setLayoutX(17.0);
		pinNum.setPrefHeight(24.0);
		pinNum.setPrefWidth(25.0);
		pinNum.setText(null);

		pincolor = new Rectangle();
		pincolor.setFill(Color.web("#81a5c6"));
		pincolor.setHeight(24.0);
		pincolor.setLayoutX(106.0);
		pincolor.setStroke(Color.BLACK);
		pincolor.setStrokeType(StrokeType.INSIDE);
		pincolor.setStrokeWidth(0.0);
		pincolor.setWidth(82.0);

		pinline = new Line();
		pinline.setEndX(62.0);
		pinline.setLayoutX(122.5);
		pinline.setLayoutY(11.78);
		pinline.setStartX(-4.5);
		pinline.setStrokeMiterLimit(2.0);

		// Both arrows use the same triangle, scaled down to about a fifth; they differ only in
		// rotation and position.
		inputpin = new Polygon(new double[] { -50, 40, 50, 40, 0, -60 });
		inputpin.setLayoutX(128.95);
		inputpin.setLayoutY(19.0);
		inputpin.setRotate(29.6);
		inputpin.setScaleX(0.2);
		inputpin.setScaleY(0.17);
		inputpin.setStroke(Color.BLACK);
		inputpin.setStrokeType(StrokeType.INSIDE);
		inputpin.setStrokeWidth(2.0);

		// Two black stops make the gradient a solid black fill.
		Stop[] inputPinStops = new Stop[] { new Stop(0, Color.BLACK), new Stop(1, Color.BLACK) };
		RadialGradient inputPinRadialGradient = new RadialGradient(0, 0, 0.4, 0.7619047619047619, 0.5, true,
				null, inputPinStops);
		inputpin.setFill(inputPinRadialGradient);

		outputpin = new Polygon(new double[] { -50, 40, 50, 40, 0, -60 });
		outputpin.setLayoutX(178.0);
		outputpin.setLayoutY(21.5);
		outputpin.setRotate(90.0);
		outputpin.setScaleX(0.2);
		outputpin.setScaleY(0.17);
		outputpin.setStroke(Color.BLACK);
		outputpin.setStrokeType(StrokeType.INSIDE);
		outputpin.setStrokeWidth(2.0);
		Stop[] outputPinStops = new Stop[] { new Stop(0, Color.BLACK), new Stop(1, Color.BLACK) };
		RadialGradient outputPinRadialGradient = new RadialGradient(0, 0, 0.5388888888888889, 0.5380952380952381, 0.5,
				true, null, outputPinStops);
		outputpin.setFill(outputPinRadialGradient);

		portName = new Label();
		portName.setLayoutX(193.0);
		portName.setPrefHeight(24.0);
		portName.setPrefWidth(100.0);
		portName.setText(null);

		portNameRec = new Rectangle();
		portNameRec.setFill(Color.WHITE);
		portNameRec.setHeight(24.0);
		portNameRec.setLayoutX(38.0);
		portNameRec.setStroke(Color.BLACK);
		portNameRec.setStrokeType(StrokeType.INSIDE);
		portNameRec.setWidth(68.0);

		pinFunc = new Label();
		pinFunc.setGraphicTextGap(1.0);
		pinFunc.setLayoutX(43.0);
		pinFunc.setPrefHeight(24.0);
		pinFunc.setPrefWidth(62.0);
		pinFunc.setText(null);

		// Opacity 0 hides the rectangle but it still receives mouse events. It is added last, so
		// it lies over the function label and name rectangle.
		pinclick = new Rectangle();
		pinclick.setFill(Color.DODGERBLUE);
		pinclick.setHeight(24.0);
		pinclick.setLayoutX(38.0);
		pinclick.setOpacity(0.0);
		pinclick.setStroke(Color.BLACK);
		pinclick.setStrokeType(StrokeType.INSIDE);
		pinclick.setStrokeWidth(0.0);
		pinclick.setWidth(68.0);

		// Children paint in this order, each over the ones before it.
		anchorPane = new AnchorPane(pinNum, pincolor, pinline, inputpin, outputpin, portName, portNameRec, pinFunc,
				pinclick);
		anchorPane.setPrefHeight(24.0);
		anchorPane.setPrefWidth(293.0);
		return anchorPane;
	}

	@Override
	public void createBinding(QfpPinModel model) {
		super.createBinding(model);
		// The base class binds pinFunc to the function property; unbinding lets setDisplayFunction
		// write the text, and the function listener added below keeps it current.
		pinFunc.textProperty().unbind();
		setDisplayFunction();
		portName.setAlignment(Pos.CENTER_LEFT);

		pinModel.nameIsHighlightedProperty().addListener(arg -> {
			// Bold is applied only when the model reports FontWeight.BOLD; any other value gives
			// normal weight, keeping font name and size.
			if (pinModel.nameIsHighlightedProperty().get().equals(FontWeight.BOLD)) {
				portName.setFont(Font.font(portName.getFont().getName(), FontWeight.BOLD, FontPosture.REGULAR,
						portName.getFont().getSize()));
			} else {
				portName.setFont(Font.font(portName.getFont().getName(), FontWeight.NORMAL, FontPosture.REGULAR,
						portName.getFont().getSize()));
			}
		});

		pinModel.pinIsHighlightedProperty().addListener((observable, oldValue, newValue) -> {
			// A black or white stroke counts as not highlighted: width 68 with a 1-pixel stroke.
			// Any other colour widens it to 76 with a 5-pixel inside stroke.
			if (pinModel.pinIsHighlightedProperty().get().equals(Color.BLACK)
					|| pinModel.pinIsHighlightedProperty().get().equals(Color.WHITE)) {
				portNameRec.setWidth(68);
				portNameRec.setStrokeWidth(1);
			} else {
				portNameRec.setWidth(76);
				portNameRec.setStrokeWidth(5);
			}
		});

		pinModel.pinFuncProperty().addListener(arg -> setDisplayFunction());
	}

	@Override
	protected void hidePinDir() {
		super.hidePinDir();
		// The name moves left by 82, the colour bar's width, to fill the gap left by the hidden
		// bar; updatePinDir sets it back to 0.
		portName.setTranslateX(-82);
	}

}
