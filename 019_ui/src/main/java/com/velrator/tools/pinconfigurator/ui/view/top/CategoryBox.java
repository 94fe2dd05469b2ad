package com.velrator.tools.pinconfigurator.ui.view.top;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Rectangle;

/**
 * A component for displaying category view.
 */
public class CategoryBox {

	/**
	 * These fields are injected by FXMLLoader by matching fx:id in the loaded FXML, and are null
	 * until load() completes.
	 */
	@FXML
	private HBox box;

	@FXML
	private Rectangle rec;

	@FXML
	private Label label;

	/**
	 * Get the HBox.
	 * 
	 * @return HBox.
	 */
	public HBox getHBox() {
		return box;
	}

	/**
	 * Get the Rectangle.
	 * 
	 * @return rectangle.
	 */
	public Rectangle getRectangle() {
		return rec;
	}

	/**
	 * Get the label.
	 * 
	 * @return label.
	 */
	public Label getLabel() {
		return label;
	}

}
