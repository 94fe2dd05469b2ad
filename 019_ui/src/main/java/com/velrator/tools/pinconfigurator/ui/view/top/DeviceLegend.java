/*
 * Builds and maintains a JavaFX legend of colored rectangles with labels: a highlighted-pin
 * swatch, pin status swatches and the categories of the active category view. initialize must run
 * after FXML injection. It colors the highlighted swatch, builds the status and category boxes
 * from FXML, and registers a listener that rebuilds the boxes whenever the active category view
 * changes. Every rectangle stores its preference color key as user data, so handleEvent, acting as
 * an OSGi event handler, can repaint them all from the current preferences.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.pinmodel.CategoryViews;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;
import com.velrator.tools.pinconfigurator.ui.util.UIPreferenceUtil;
import com.velrator.tools.pinconfigurator.ui.viewmodel.PackageViewModel;
import com.velrator.tools.pinconfigurator.ui.viewmodel.QfnCustomPackageViewModel;
import com.velrator.tools.pinconfigurator.ui.viewmodel.QfpPackageViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * The Panel shows the legend for information, device and category. A rectangle represents the highlighted device pin.
 *  
 * Other rectangles are customizable for representing the category view items ( max.7, the max.8th is for "others").
 */
public class DeviceLegend implements EventHandler {

    @FXML
    private Label highlightedPin;

    @FXML
    private GridPane deviceLegendGrid;

    @FXML
    private Rectangle highlightedRec;

    @FXML
    private TitledPane deviceLegendTitlePane;

    @FXML
    private VBox deviceLegendVBox;

    @FXML
    private FlowPane legendLayout;

    @FXML
    private StackPane layout;

    @FXML
    private TitledPane inputTitledPane;

    @FXML
    private Label settingLink;

    /**
     * Holds only the highlighted-pin rectangle; the status and category boxes built by
     * addCategoryRects go into categoryRects instead.
     */
    private List<Rectangle> statusRects = new ArrayList<>(); // rectangle for the highlighted pin

    /**
     * Every rectangle added through addCategoryRects, status boxes included; this list decides
     * which nodes are removed when the category view changes.
     */
    private List<Rectangle> categoryRects = new ArrayList<>(); // rectangles for status and category items

    /**
     * Initialize the panel.
     */
    public void initialize(PackageViewModel packageViewModel) {
        inputTitledPane.setExpanded(false);
        inputTitledPane.setText(Messages.Pins_ColorSetting);

        // pin Highlight
        statusRects.add(highlightedRec);
        // The user data doubles as the preference key for the color lookup below and in
        // handleEvent.
        highlightedRec.setUserData("highlightedPin"); //$NON-NLS-1$

        // QFP and custom QFN packages get no used/warning/conflict boxes here; every other package
        // type gets all three ahead of the categories.
        if (!(packageViewModel instanceof QfpPackageViewModel)
                && !(packageViewModel instanceof QfnCustomPackageViewModel)) {
            try {
                addStatusRects();
            } catch (IOException e) {
                PinConfiguratorUIUtil.logException(e);
            }
        }

        statusRects.forEach(rect -> {
            // A missing preference color yields null, in which case the fill set in FXML is kept.
            final Color color = UIPreferenceUtil.getColor((String) rect.getUserData());
            if (color != null) {
                rect.setFill(color);
            }
        });

        // Category
        try {
            initializeCategoryBlocks(packageViewModel.getCategoryViews().getDefaultView());
        } catch (IOException e) {
            PinConfiguratorUIUtil.logException(e);
        }
        packageViewModel.activeCategoryViewProperty().addListener((observable, oldValue,
                newValue) -> {

            // Removes the parent node of each category rectangle from the layout before the list
            // is cleared; without this the old boxes would stay and the new ones would be added
            // beside them.
            legendLayout.getChildren()
                    .removeAll(categoryRects.stream().map(Node::getParent).collect(Collectors.toList()));
            categoryRects.clear();
            try {
                if (!(packageViewModel instanceof QfpPackageViewModel)
                        && !(packageViewModel instanceof QfnCustomPackageViewModel)) {
                    addStatusRects();
                }

                initializeCategoryBlocks(newValue);
            } catch (IOException e) {
                PinConfiguratorUIUtil.logException(e);
            }
        });
    }

    @Override
    public void handleEvent(Event event) {
        // Repaints on every event by looking up each color through the rectangle's user data;
        // rectangles with no stored color keep their current fill.
        Stream.concat(statusRects.stream(), categoryRects.stream()).forEach(rect -> {
            final Color color = UIPreferenceUtil.getColor((String) rect.getUserData());
            if (color != null) {
                rect.setFill(color);
            }
        });
    }

    /**
     * Gets settingLink label.
     * 
     * @return settingLink label
     */
    public Label getSettingLink() {
        return settingLink;
    }

    /**
     * Initialize category views.
     * 
     * @param activeView
     *            active category pin view
     * @throws IOException
     */
    private void initializeCategoryBlocks(CategoryViews.CategoryView activeView) throws IOException {
        final Iterator<CategoryViews.Category> it = activeView.iterator();
        // The IO-direction view adds the three status boxes ahead of its categories, whatever the
        // package type.
        if (activeView.getName().equals(Messages.Top_Category_IODirection_In_OuterPad)) {
            addStatusRects();
        }

        // At most seven categories get their own box. A view of ten categories shows the first
        // seven in iteration order plus an Others box, while a view of exactly seven shows no
        // Others box.
        for (int i = 0; i < 7 && it.hasNext(); i++) {
            CategoryViews.Category category = it.next();
            addCategoryRects(category.getName(), category.getColorId());
        }

        if (activeView.size() > 7) {
            addCategoryRects(Messages.PreferencesPage_Pins_Others, "othersPin"); //$NON-NLS-1$
        }
    }

    /**
     * Add category rectangles.
     *
     * @param categoryName
     * @param colorId
     * @throws IOException
     */
    private void addCategoryRects(String categoryName, String colorId) throws IOException {
        // Each call loads a fresh copy of the box from FXML, so every entry has its own controller
        // and nodes.
        final FXMLLoader loader = new FXMLLoader(getClass().getResource("CategoryBox.fxml")); //$NON-NLS-1$
        loader.load();
        final CategoryBox box = loader.getController();

        box.getLabel().setText(categoryName);
        // Unlike handleEvent, this sets the fill even when no color is found for the key.
        box.getRectangle().setFill(UIPreferenceUtil.getColor(colorId));
        box.getRectangle().setUserData(colorId);
        categoryRects.add(box.getRectangle());
        // Inserts before the last child, so the layout must already hold at least one node. That
        // last node stays at the end, and the boxes keep the order in which they were added.
        legendLayout.getChildren().add(legendLayout.getChildren().size() - 1, box.getHBox());
    }

    /**
     * Add status rectangles.
     * 
     * @throws IOException
     */
    private void addStatusRects() throws IOException {
        addCategoryRects(Messages.PreferencesPage_Pins_In_used, "usedPin"); //$NON-NLS-1$
        addCategoryRects(Messages.PreferencesPage_Pins_Warning, "warningPin"); //$NON-NLS-1$
        addCategoryRects(Messages.PreferencesPage_Pins_Conflict, "conflictPin"); //$NON-NLS-1$
    }
}
