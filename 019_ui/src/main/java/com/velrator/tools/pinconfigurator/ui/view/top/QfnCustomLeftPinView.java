/*
 * Builds the nodes for one pin drawn on the left edge of a custom QFN package and keeps them in
 * step with a pin model. createLeftPinViewContent must run before createBinding, because the
 * binding works on the labels and rectangles that method creates. Once bound, the function text is
 * redrawn whenever the model's function or name changes, and the name box gets a thicker border
 * while the pin is highlighted.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

public class QfnCustomLeftPinView extends QfnCustomPinView {

    public QfnCustomLeftPinView(PackageViewBase packageView) {
        super(packageView);
    }


    public AnchorPane createLeftPinViewContent() {

        // initDefaultPinValues
        pinNum = new Label();
        // The negative x places the pin number 16 px outside the pane's left edge, so it sits
        // beside the name box rather than inside it.
        pinNum.setLayoutX(-16.0);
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
        pinFunc.setLayoutX(5.0);
        pinFunc.setPrefHeight(24.0);
        pinFunc.setPrefWidth(46.0);

        pinclick = new Rectangle();
        pinclick.setFill(Color.DODGERBLUE);
        pinclick.setHeight(24.0);
        pinclick.setLayoutX(0.0);
        pinclick.setLayoutY(0.0);
        // Opacity 0 keeps this 60 px rectangle invisible while it still covers the whole pin slot.
        pinclick.setOpacity(0.0);
        pinclick.setStroke(Color.BLACK);
        pinclick.setStrokeType(StrokeType.INSIDE);
        pinclick.setStrokeWidth(2.0);
        pinclick.setWidth(60.0);

        // Child order is stacking order, so the transparent click rectangle, added last, lies
        // above the label and name box.
        anchorPane = new AnchorPane(new Node[]{pinNum, portNameRec, pinFunc, pinclick});

        anchorPane.setPrefHeight(24.0);
        anchorPane.setPrefWidth(293.0);

        return anchorPane;
    }

    /** to Apply Bindings with Model */
    @Override
    public void createBinding(final QfpPinModel model) {
        super.createBinding(model);

        // JavaFX rejects a direct set on a bound property, so any binding on the function text is
        // released here and the text is left to setDisplayFunction.
        pinFunc.textProperty().unbind();

        setDisplayFunction();

        pinModel.pinIsHighlightedProperty().addListener((obsVal, oldVal, newVal) -> {
            // Black and white both count as not highlighted and give a 1 px border at width 55.
            // Any other colour gives a 4 px inside border and makes the box 1 px wider.
            if (pinModel.pinIsHighlightedProperty().get().equals(Color.BLACK) || pinModel.pinIsHighlightedProperty().get().equals(Color.WHITE)) {
                portNameRec.setWidth(55.0); portNameRec.setLayoutX(0.0); portNameRec.setStrokeWidth(1);
            }
            else {
                portNameRec.setWidth(56.0); portNameRec.setLayoutX(0.0); portNameRec.setStrokeWidth(4);
            }
        });

        // Either change runs the same text refresh, so the label follows both the function and the
        // name.
        pinModel.pinFuncProperty().addListener(e -> setDisplayFunction());
        pinModel.pinNameProperty().addListener(e -> setDisplayFunction());
    }

}
