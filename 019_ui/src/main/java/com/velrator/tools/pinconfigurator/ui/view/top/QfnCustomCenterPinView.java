/*
 * Builds the center pin node of a custom QFN package view and ties it to a pin model.
 * createCenterPinViewContent must run before createBinding, because the listeners in createBinding
 * use the label and rectangle fields it creates. createBinding keeps the superclass bindings but
 * lets setDisplayFunction drive the function label, and it thickens the outline while the pin is
 * highlighted.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

/**
 * QfnCustom center pin view.
 */
public class QfnCustomCenterPinView extends QfnCustomPinView {

	public QfnCustomCenterPinView(PackageViewBase packageView) {
		super(packageView);
	}

	/**
	 * Creates the content of the center pin view.
	 */
	public AnchorPane createCenterPinViewContent() {
		pinNum = new Label();
		pinNum.setLayoutX(20.0);
		pinNum.setLayoutY(20.0);
		pinNum.setPrefHeight(24.0);
		pinNum.setPrefWidth(33.0);
		pinNum.setText(null);

		portNameRec = new Rectangle();
		portNameRec.setFill(Color.WHITE);
		portNameRec.setHeight(26.0);
		portNameRec.setLayoutX(0.0);
		portNameRec.setStroke(Color.BLACK);
		portNameRec.setStrokeType(StrokeType.INSIDE);
		portNameRec.setWidth(53.0);

		pinFunc = new Label();
		pinFunc.setLayoutX(5.0);
		pinFunc.setPrefHeight(24.0);
		pinFunc.setPrefWidth(46.0);

		// Fully transparent but added last to the AnchorPane, so this rectangle lies over the
		// number, outline and function nodes.
		pinclick = new Rectangle();
		pinclick.setFill(Color.DODGERBLUE);
		pinclick.setHeight(24.0);
		pinclick.setLayoutX(0.0);
		pinclick.setLayoutY(0.0);
		pinclick.setOpacity(0.0);
		pinclick.setStroke(Color.BLACK);
		pinclick.setStrokeType(StrokeType.INSIDE);
		pinclick.setStrokeWidth(2.0);
		pinclick.setWidth(60.0);

		anchorPane = new AnchorPane(pinNum, portNameRec, pinFunc, pinclick);
		anchorPane.setPrefHeight(24.0);
		anchorPane.setPrefWidth(293.0);

		return anchorPane;
	}

	/**
	 * @see com.velrator.tools.pinconfigurator.ui.view.top.QfnCustomPinView#createBinding(com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel)
	 */
	@Override
	public void createBinding(QfpPinModel model) {
		super.createBinding(model);
		// A bound text property cannot be set directly in JavaFX, so it is unbound here before
		// setDisplayFunction writes it.
		pinFunc.textProperty().unbind();
		setDisplayFunction();
		pinModel.pinIsHighlightedProperty().addListener((observable, oldValue, newValue) -> {
			// Black or white counts as not highlighted and gives a 1.0 stroke at width 53. Any
			// other color gives a 4.0 stroke at width 55, drawn inside the edge.
			if ((pinModel.pinIsHighlightedProperty().get()).equals(Color.BLACK)
					|| (pinModel.pinIsHighlightedProperty().get()).equals(Color.WHITE)) {
				portNameRec.setWidth(53.0);
				portNameRec.setLayoutX(0.0);
				portNameRec.setStrokeWidth(1.0);
			} else {
				portNameRec.setWidth(55.0);
				portNameRec.setLayoutX(0.0);
				portNameRec.setStrokeWidth(4.0);
			}
		});

		// Refresh the displayed function when the function or name changes
		pinModel.pinFuncProperty().addListener(observable -> setDisplayFunction());
		// Both listeners rerun setDisplayFunction, so a change to the function or to the name
		// refreshes the label.
		pinModel.pinNameProperty().addListener(observable -> setDisplayFunction());
	}
}
