/*
 * Builds the node tree for a center pin of a QFN(custom) package and ties it to that pin's model.
 * createCenterPinViewContent must run first, because createBinding changes the label and rectangle
 * it creates. The pin view is drawn on the pin-number label, port rectangle, function label and
 * click rectangle fields that both methods share.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.ui.pinmodel.QfpPinModel;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

/**
 *  Class of QFN Custom Center Pins
 */
public class QfnCustomCenterPinView extends QfnCustomPinView
{
    /**
     * Constructor
     * @param pkgView base class of package view
     */
    public QfnCustomCenterPinView(PackageViewBase pkgView)
    {
        super(pkgView);
    }
    
    /**
     * create pin view of QFN Custom center pins
     * @return created pin view of QFN Custom center pins
     */
    public AnchorPane createCenterPinViewContent()
    {
        // The number label sits 20 units right of and below the pane origin, with no text at
        // first.
        pinNum = new Label();        
        pinNum.setLayoutX(20.0);
        pinNum.setLayoutY(20.0);
        pinNum.setPrefHeight(24.0);
        pinNum.setPrefWidth(33.0);
        pinNum.setText(null);

        // The bordered white box behind the function text. INSIDE stroke keeps its outline within
        // the 53-unit width.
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

        // Added last, so it is drawn above the other nodes. With opacity 0 it stays invisible over
        // a 60 by 24 area.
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

        // Child order sets draw order: label, box, function text, then the transparent overlay on
        // top.
        anchorPane = new AnchorPane(pinNum, portNameRec, pinFunc, pinclick);
        anchorPane.setPrefHeight(24.0);
        anchorPane.setPrefWidth(293.0);
        
        return anchorPane;
    }

    /** 
     * Create the binding between model item and the corresponding view node
     *
     * @param model package model
     */
    @Override
    public void createBinding(QfpPinModel model)
    {
        // After the base bindings, the function label's text is unbound so setDisplayFunction can
        // set it. That text is recomputed whenever the pin's function or name changes.
        super.createBinding(model);
        
        // Set the function
        pinFunc.textProperty().unbind();
        setDisplayFunction();
        
        // The box width follows the pin's highlight color. Black gives the normal 53-unit box with
        // a 1-unit stroke; any other color gives 55 units and a 4-unit stroke, drawn inward. Each
        // call to createBinding adds another listener.
        pinModel.pinIsHighlightedProperty().addListener((ChangeListener) (observable, oldValue, newValue) ->
        {
            if (pinModel.pinIsHighlightedProperty().get().equals(Color.BLACK))
            {
                portNameRec.setWidth(53);
                portNameRec.setLayoutX(0);
                portNameRec.setStrokeWidth(1);
            }
            else
            {
                portNameRec.setWidth(55);
                portNameRec.setLayoutX(0);
                portNameRec.setStrokeWidth(4);
            }
        });
        
        // Both function and name changes reset the displayed text, because either can change what
        // setDisplayFunction shows.
        pinModel.pinFuncProperty().addListener(observable -> setDisplayFunction());

        pinModel.pinNameProperty().addListener(observable -> setDisplayFunction());
    }
}
