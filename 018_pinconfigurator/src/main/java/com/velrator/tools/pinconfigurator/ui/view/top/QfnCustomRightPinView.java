/*
 * Lays out a right-side QFN pin row with a 55-pixel function box at the left, the pin number at x
 * 60 and a 60-pixel transparent click overlay, then extends the inherited binding. The function
 * text is unbound so that setDisplayFunction controls it and is refreshed when the function or
 * name changes. The highlight colour also resizes the box outline. createRightPinViewContent must
 * be called before createBinding.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

public class QfnCustomRightPinView extends QfnCustomPinView{
	/**
	 * QfnCustomRightPinView constructor.
	 * 
	 * @param base
	 *            PackageViewBase
	 */
	public QfnCustomRightPinView(PackageViewBase base) {
		super(base);
	}

	/**
	 * Create Pin Components
	 * 
	 * @return AnchorPane
	 */
	public AnchorPane createRightPinViewContent() {
		pinNum = new Label();
		pinNum.setLayoutX(60.0);
		pinNum.setPrefHeight(24.0);
		pinNum.setPrefWidth(33.0);
		pinNum.setText(null);
		portNameRec = new Rectangle();
		portNameRec.setFill(Color.WHITE);
		portNameRec.setHeight(26.0);
		portNameRec.setLayoutX(0.0);
		portNameRec.setStroke(Color.BLACK);
		portNameRec.setStrokeType(StrokeType.INSIDE);
		portNameRec.setWidth(55.0);
		pinFunc = new Label();
		pinFunc.setGraphicTextGap(1.0);
		pinFunc.setLayoutX(5.0);
		pinFunc.setPrefHeight(24.0);
		pinFunc.setPrefWidth(46.0);
		pinFunc.setText(null);
		pinclick = new Rectangle();
		pinclick.setFill(Color.DODGERBLUE);
		pinclick.setHeight(24.0);
		pinclick.setLayoutX(0.0);
		pinclick.setOpacity(0.0);
		pinclick.setStroke(Color.BLACK);
		pinclick.setStrokeType(StrokeType.INSIDE);
		pinclick.setStrokeWidth(2.0);
		pinclick.setWidth(60.0);
		
		// Create an anchor pane to handle pin view. 
		anchorPane = new AnchorPane(pinNum, portNameRec, pinFunc, pinclick);
		anchorPane.setPrefHeight(24.0);
		anchorPane.setPrefWidth(293.0);
		return anchorPane;
	}

	@Override
	public void createBinding(QfpPinModel model) {
		super.createBinding(model);
		// The base binding would keep the text equal to the raw function, and it must be released
		// before setDisplayFunction can set the text.
		pinFunc.textProperty().unbind();
		this.setDisplayFunction();
		pinModel.pinIsHighlightedProperty().addListener((ObservableValue<? extends Color> observable, Color oldValue,
				Color newValue) -> {
			// Black is the resting outline, 1 pixel wide. Any other colour draws a 4-pixel inside
			// stroke on a 56-pixel box, so the border thickens inward.
			if (((Color) pinModel.pinIsHighlightedProperty().get()).equals(Color.BLACK)) {
				portNameRec.setWidth(55.0);
				portNameRec.setLayoutX(0.0);
				portNameRec.setStrokeWidth(1.0);
			} else {
				portNameRec.setWidth(56.0);
				portNameRec.setLayoutX(0.0);
				portNameRec.setStrokeWidth(4.0);
			}
		});
		// Either property can change the shown text, so both re-run the display rule.
		pinModel.pinFuncProperty().addListener(observable -> setDisplayFunction());
		pinModel.pinNameProperty().addListener(observable -> setDisplayFunction());
	}
}
