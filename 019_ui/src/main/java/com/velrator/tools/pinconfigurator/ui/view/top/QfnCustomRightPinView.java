/*
 * Builds the nodes for a QFN pin drawn on the right side and binds them like its parent, but
 * computes the function label text itself. The function label sits in a 55-wide box at x 0 with
 * the pin number at x 60, and an invisible 60-wide rectangle laid over the box is the hit area for
 * clicks and hover.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

/**
 * QFN custom right pin view template
 *
 */
public class QfnCustomRightPinView extends QfnCustomPinView{

	public QfnCustomRightPinView(PackageViewBase base) {
		super(base);
	}
	public AnchorPane createRightPinViewContent() {
		pinNum = new Label();
		pinNum.setLayoutX(60.0);
		pinNum.setPrefHeight(24.0);
		pinNum.setPrefWidth(33.0);
		pinNum.setText(null);

		portNameRec = new Rectangle();
		portNameRec.setFill(javafx.scene.paint.Color.WHITE);
		portNameRec.setHeight(26.0);
		portNameRec.setLayoutX(0.0);
		portNameRec.setStroke(javafx.scene.paint.Color.BLACK);
		portNameRec.setStrokeType(StrokeType.INSIDE);
		portNameRec.setWidth(55.0);

		pinFunc = new Label();
		pinFunc.setGraphicTextGap(1.0);
		pinFunc.setLayoutX(5.0);
		pinFunc.setPrefHeight(24.0);
		pinFunc.setPrefWidth(46.0);
		pinFunc.setText(null);

		pinclick = new Rectangle();
		pinclick.setFill(javafx.scene.paint.Color.DODGERBLUE);
		pinclick.setHeight(24.0);
		pinclick.setLayoutX(0.0);
		// Zero opacity keeps the click area invisible, while it still receives mouse events.
		pinclick.setOpacity(0.0);
		pinclick.setStroke(javafx.scene.paint.Color.BLACK);
		pinclick.setStrokeType(StrokeType.INSIDE);
		pinclick.setStrokeWidth(2.0);
		pinclick.setWidth(60.0);

		anchorPane = new AnchorPane(pinNum, portNameRec, pinFunc,pinclick);
		anchorPane.setPrefHeight(24.0);
		anchorPane.setPrefWidth(293.0);

		return anchorPane;
	}

	@Override
	public void createBinding(QfpPinModel model) {
		super.createBinding(model);
		// Removes the parent's direct binding so setDisplayFunction can set the text, then fills
		// it in once.
		pinFunc.textProperty().unbind();
		setDisplayFunction();
		// Black or white counts as not highlighted and gives the normal 55-wide box with a 1px
		// stroke; any other colour widens the box to 56 with a 4px inside stroke.
		pinModel.pinIsHighlightedProperty().addListener((observable, oldValue, newValue) -> {
			if(pinModel.pinIsHighlightedProperty().get().equals(javafx.scene.paint.Color.BLACK)||pinModel.pinIsHighlightedProperty().get().equals(Color.WHITE)) {
				portNameRec.setWidth(55.0);
				portNameRec.setLayoutX(0.0);
				portNameRec.setStrokeWidth(1.0);
			}else {
				portNameRec.setWidth(56.0);
				portNameRec.setLayoutX(0.0);
				portNameRec.setStrokeWidth(4.0);
			}
		});
		// The label is no longer bound, so function and pin name changes must re-evaluate it.
		pinModel.pinFuncProperty().addListener(arg -> setDisplayFunction());
		pinModel.pinNameProperty().addListener(arg -> setDisplayFunction());
	}


}
