/*
 * Builds and wires the pin-package toolbar: it fills the category and pin-label menus from the
 * view model and connects save, rotate, zoom, fit and search controls to whichever package view is
 * passed in. initialize must run first, because it stores the view model, package type and
 * controller that every handler later reads. It calls exactly one of initBGA, initQFNCustom or
 * initQFP, chosen by package type. Each of those returns without wiring anything unless the
 * controller has the matching class. Search input flows through highlightPins into the view model,
 * which holds the highlight state.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.info.PackageType;
import com.velrator.tools.pinconfigurator.pinmodel.CategoryViews;
import com.velrator.tools.pinconfigurator.ui.api.internal.IPinHighlight;
import com.velrator.tools.pinconfigurator.ui.common.JFXImagePool;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinLabelView;
import com.velrator.tools.pinconfigurator.ui.pinmodel.ZoomType;
import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;
import com.velrator.tools.pinconfigurator.ui.view.hugetop.BgaController;
import com.velrator.tools.pinconfigurator.ui.viewmodel.PackageViewModel;

import java.io.File;
import java.io.IOException;

import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.MenuButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

public class PackageToolBar implements IPinHighlight {

    @FXML
    private Button btnSaveDeviceTopView;

    @FXML
    private ToggleButton btnRotateCW;

    @FXML
    private Button btnZoomIn;

    @FXML
    private Button btnZoomOut;

    @FXML
    private Button btnFitOriginal;

    @FXML
    private Button btnFit;

    @FXML
    private TextField searchFunction;

    @FXML
    private MenuButton btnCategory;

    @FXML
    private MenuButton btnLabel;

    private PackageViewModel viewModel;
    private PackageType packageType;

    /**
     * Rotation state shared by the QFP and QFN-custom rotate handlers: 1 means the view is
     * unrotated and the clockwise icon shows, 0 means it is turned 90 degrees and the
     * counter-clockwise icon shows.
     */
    private int rotateFlag = 1;

    /**
     * Held as Object and cast at each use. Every cast relies on the package type matching the
     * controller class, which the init methods check with instanceof.
     */
    private Object controller;

    /**
     * Must be called once after FXML injection. Calling it again would append duplicate menu items
     * and stack a second set of handlers on the same controls.
     */
    public void initialize(final PackageViewModel viewModel, final PackageType packageType, Object controller) {
        this.viewModel = viewModel;
        this.packageType = packageType;
        this.controller = controller;
        btnSaveDeviceTopView.setGraphic(new ImageView(JFXImagePool.getImage("resources/ui/Icon_SaveDeviceTopView.png")));
        btnSaveDeviceTopView.setTooltip(new Tooltip(Messages.Pins_SaveTopViewTooltip));

        btnRotateCW.setTooltip(new Tooltip(Messages.Pins_RotateTooltip));

        btnZoomOut.setGraphic(new ImageView(JFXImagePool.getImage("resources/ui/Icon_ZoomOut.png")));
        btnZoomOut.setTooltip(new Tooltip(Messages.Pins_ZoomOutTooltip));

        btnZoomIn.setGraphic(new ImageView(JFXImagePool.getImage("resources/ui/Icon_ZoomIn.png")));
        btnZoomIn.setTooltip(new Tooltip(Messages.Pins_ZoomInTooltip));

        btnFitOriginal.setGraphic(new ImageView(JFXImagePool.getImage("resources/ui/icon_fit_original.png")));
        btnFitOriginal.setTooltip(new Tooltip(Messages.Pins_OriginalTooltip));

        btnFit.setGraphic(new ImageView(JFXImagePool.getImage("resources/ui/icon_fit.png")));
        btnFit.setTooltip(new Tooltip(Messages.Pins_FitTooltip));

        searchFunction.setTooltip(new Tooltip(Messages.Pins_TopViewFilterTooptip + Messages.Wildcard_Hint));
        searchFunction.setPromptText(Messages.Pins_TopViewFilterMark);

        btnCategory.setGraphic(new ImageView(JFXImagePool.getImage("resources/ui/color-palette.png")));
        btnCategory.setTooltip(new Tooltip(Messages.Top_Category_ToolTip));

        // A single toggle group keeps exactly one category radio item selected at a time.
        ToggleGroup tg = new ToggleGroup();

        boolean hasSeparator = false;

        CategoryViews.CategoryView defaultView = viewModel.getCategoryViews().getDefaultView();
        for (CategoryViews.CategoryView view : viewModel.getCategoryViews()) {

            // add separator
            if (view instanceof CategoryViews.CoreCategoryView && !hasSeparator) {
                final SeparatorMenuItem separator = new SeparatorMenuItem();
                btnCategory.getItems().add(separator);
                hasSeparator = true;
            }

            final RadioMenuItem menuItem = new RadioMenuItem(view.getName());
            menuItem.setToggleGroup(tg);

            // set default view.
            if (defaultView.equals(view)) {
                menuItem.setSelected(true);
            }
            // Choosing another category writes it to the view model's active category property and
            // mirrors its name in the menu button text.
            menuItem.selectedProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    viewModel.activeCategoryViewProperty().set(view);
                    btnCategory.setText(view.getName());
                }
            });

            // add item
            btnCategory.getItems().add(menuItem);
            menuItem.getStyleClass().add("menuItem");
        }

        btnCategory.setText(defaultView.getName());

        btnLabel.setGraphic(new ImageView(JFXImagePool.getImage("resources/ui/label16.png")));
        btnLabel.setTooltip(new Tooltip(Messages.Top_Label_ToolTip));
        // A fresh group is used so the label radio items toggle independently of the category
        // items.
        tg = new ToggleGroup();

        // PinLabelViews
        for (final PinLabelView viewMode : PinLabelView.values()) {
            final RadioMenuItem menuItem = new RadioMenuItem(viewMode.getDisplay());
            menuItem.setToggleGroup(tg);

            // QFP should not support MODULE and SYMBOL
            boolean isQfpPinLabelView = packageType.value() == PackageType.QFP.value()
                    && (viewMode.equals(PinLabelView.ASSIGNED_FUNCTION) || viewMode.equals(PinLabelView.DEFAULT_PORT_NUMBER));

            // QFN-custom offers the QFP label modes plus SYMBOLIC_NAME and uses the QFP default
            // for its initial selection.
            boolean isQfnCustomPinLabelView = packageType.value() == PackageType.QFN_CUSTOM.value()
                    && (viewMode.equals(PinLabelView.ASSIGNED_FUNCTION) || viewMode.equals(PinLabelView.DEFAULT_PORT_NUMBER)
                            || viewMode.equals(PinLabelView.SYMBOLIC_NAME));

            // BGA offers only MODULE_NAME and SYMBOLIC_NAME and starts on the general default
            // view.
            boolean isBgaPinLabelView = packageType.value() == PackageType.BGA.value()
                    && (viewMode.equals(PinLabelView.MODULE_NAME) || viewMode.equals(PinLabelView.SYMBOLIC_NAME));

            // Items that fail every package check are never added to the menu. For a package type
            // other than QFP, QFN_CUSTOM or BGA, the label menu therefore stays empty.
            if (isQfpPinLabelView || isQfnCustomPinLabelView) {
                // The selection is set before addListener, so the initial choice does not fire the
                // listener. The button text is set separately after the loop.
                menuItem.setSelected(PinLabelView.getQFPDefaultView().equals(viewMode));
                addListener(menuItem, viewMode);
                btnLabel.getItems().add(menuItem);
            }
            else if (isBgaPinLabelView) {
                menuItem.setSelected(PinLabelView.getDefaultView().equals(viewMode));
                addListener(menuItem, viewMode);
                btnLabel.getItems().add(menuItem);
            }


            menuItem.getStyleClass().add("menuItem");
        }

        // The label text and the wiring branch are chosen by the same package-type test. Any type
        // that is neither BGA nor QFN_CUSTOM falls through to the QFP path.
        if (packageType.value() == PackageType.BGA.value()) {
            btnLabel.setText(PinLabelView.getDefaultView().getDisplay());
            initBGA();
        }
        else if (packageType.value() == PackageType.QFN_CUSTOM.value()) {
            btnLabel.setText(PinLabelView.getQFPDefaultView().getDisplay());
            initQFNCustom();
        }
        else {
            btnLabel.setText(PinLabelView.getQFPDefaultView().getDisplay());
            initQFP();
        }
    }

    /**
     * These getters expose the injected controls so other code can read them or attach further
     * handlers.
     */
    public Button getFitOriginalButton() {
        return btnFitOriginal;
    }

    public Button getFitButton() {
        return btnFit;
    }

    public Button getSaveButton() {
        return btnSaveDeviceTopView;
    }

    public Button getZoomInButton() {
        return btnZoomIn;
    }

    public Button getZoomOutButton() {
        return btnZoomOut;
    }

    public ToggleButton getRotateButton() {
        return btnRotateCW;
    }

    public TextField getSearchBox() {
        return searchFunction;
    }

    /**
     * When an item becomes selected, the chosen label mode goes to the view model and its display
     * name shows on the button. Deselection (newValue false) is ignored, because the group always
     * selects another item alongside it.
     */
    private void addListener(final RadioMenuItem menuItem, final PinLabelView viewMode) {
        menuItem.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                viewModel.activePinLabelViewProperty().set(viewMode);
                btnLabel.setText(viewMode.getDisplay());
            }
        });
    }

    private void initBGA() {
        // Wires nothing unless the controller really is a BgaController, so a mismatched
        // controller leaves the buttons inert.
        if (!(controller instanceof BgaController)) {
            return;
        }
        btnRotateCW.setGraphic(new ImageView(JFXImagePool.getImage("resources/ui/Icon_RotateCW.png")));
        // Rotation is not offered for BGA; the button gets an icon but stays disabled.
        btnRotateCW.setDisable(true);
        btnSaveDeviceTopView.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            savePVtoImage();
        });

        btnZoomOut.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            ((BgaController) controller).zoomOut();
        });

        btnZoomIn.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            ((BgaController) controller).zoomIn();
        });

        // Fit actions are registered as event filters, so they run in the capturing phase before
        // any handlers on the button.
        btnFitOriginal.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            ((BgaController) controller).zoomOriginal();
        });

        btnFit.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            ((BgaController) controller).zoomFit();
        });

        // Passing true makes an emptied search box clear existing highlights; every keystroke
        // re-runs the search.
        searchFunction.textProperty().addListener((observable, oldValue, newValue) -> {
            // clean if the searchFunction is empty.
            highlightPins(true);
        });
        // Enter in the search box repeats the same search as typing does.
        searchFunction.setOnAction(event -> {
            highlightPins(true);
        });
    }

    private void initQFP() {
        if (!(controller instanceof QfpPackageView)) {
            return;
        }
        btnSaveDeviceTopView.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            savePVtoImage();
        });

        final Image imageIconRotateCCW = JFXImagePool.getImage("resources/ui/Icon_RotateCCW.png");
        final Image imageIconRotateCW = JFXImagePool.getImage("resources/ui/Icon_RotateCW.png");
        btnRotateCW.setGraphic(new ImageView(imageIconRotateCW));
        btnRotateCW.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            // The toggle acts only while the button holds focus; a click that leaves it unfocused
            // changes nothing.
            if (btnRotateCW.isFocused()) {
                if (rotateFlag == 1) {
                    getRotateButton().setGraphic(new ImageView(imageIconRotateCCW));
                    getRotateButton().setTooltip(new Tooltip(Messages.Pins_AntiRotateTooltip));
                    ((QfpPackageView) controller).getZoomPane().setRotate(90);
                    rotateFlag = 0;
                }
                else {
                    getRotateButton().setGraphic(new ImageView(imageIconRotateCW));
                    getRotateButton().setTooltip(new Tooltip(Messages.Pins_RotateTooltip));
                    ((QfpPackageView) controller).getZoomPane().setRotate(360);
                    rotateFlag = 1;
                }
            }
        });
        // Unlike BGA, the rotate control is enabled for QFP.
        btnRotateCW.setDisable(false);

        btnZoomOut.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            // Consuming the click stops it from travelling further along the dispatch chain after
            // the zoom step.
            event.consume();
            ((QfpPackageView) controller).zoomInOutDevice(ZoomType.ZOOMOUT);
        });

        btnZoomIn.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            event.consume();
            ((QfpPackageView) controller).zoomInOutDevice(ZoomType.ZOOMIN);
        });

        // Consumed in the filter phase, so the click ends here after the view type changes.
        btnFitOriginal.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            event.consume();
            ((QfpPackageView) controller).changeViewType(ZoomType.ORIGINAL);
        });

        btnFit.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            event.consume();
            ((QfpPackageView) controller).changeViewType(ZoomType.FIT);
        });

        searchFunction.textProperty().addListener((observable, oldValue, newValue) -> {
            // clean if the searchFunction is empty.
            highlightPins(true);
        });
        searchFunction.setOnAction(event -> {
            highlightPins(true);
        });
    }

    private void initQFNCustom() {
        // Mirrors initQFP, but every cast targets QfnCustomPackageView. The rotation logic shares
        // the same rotateFlag field.
        if (!(controller instanceof QfnCustomPackageView)) {
            return;
        }
        btnSaveDeviceTopView.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            savePVtoImage();
        });

        final Image imageIconRotateCCW = JFXImagePool.getImage("resources/ui/Icon_RotateCCW.png");
        final Image imageIconRotateCW = JFXImagePool.getImage("resources/ui/Icon_RotateCW.png");
        btnRotateCW.setGraphic(new ImageView(imageIconRotateCW));
        btnRotateCW.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if (btnRotateCW.isFocused()) {
                // Same two-state toggle as QFP: 1 turns the pane to 90 and shows the
                // counter-clockwise icon, 0 turns it back to 360 and shows the clockwise icon.
                if (rotateFlag == 1) {
                    getRotateButton().setGraphic(new ImageView(imageIconRotateCCW));
                    getRotateButton().setTooltip(new Tooltip(Messages.Pins_AntiRotateTooltip));
                    ((QfnCustomPackageView) controller).getZoomPane().setRotate(90);
                    rotateFlag = 0;
                }
                else {
                    getRotateButton().setGraphic(new ImageView(imageIconRotateCW));
                    getRotateButton().setTooltip(new Tooltip(Messages.Pins_RotateTooltip));
                    ((QfnCustomPackageView) controller).getZoomPane().setRotate(360);
                    rotateFlag = 1;
                }
            }
        });
        btnRotateCW.setDisable(false);

        btnZoomOut.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            event.consume();
            ((QfnCustomPackageView) controller).zoomInOutDevice(ZoomType.ZOOMOUT);
        });

        btnZoomIn.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            event.consume();
            ((QfnCustomPackageView) controller).zoomInOutDevice(ZoomType.ZOOMIN);
        });

        btnFitOriginal.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            event.consume();
            ((QfnCustomPackageView) controller).changeViewType(ZoomType.ORIGINAL);
        });

        btnFit.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            event.consume();
            ((QfnCustomPackageView) controller).changeViewType(ZoomType.FIT);
        });

        searchFunction.textProperty().addListener((observable, oldValue, newValue) -> {
            // clean if the searchFunction is empty.
            highlightPins(true);
        });
        searchFunction.setOnAction(event -> {
            highlightPins(true);
        });
    }

    private void savePVtoImage() {
        // Opens an SWT save dialog parented to the active workbench window's shell, so it is modal
        // over the Eclipse workbench rather than over a JavaFX stage.
        final FileDialog fd = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.SAVE);

        fd.setText(Messages.Pins_Save);
        final String[] filterExt = { "*.png", "*.*" };
        fd.setFilterExtensions(filterExt);
        // The dialog starts in the configurator's working directory for the view model's
        // allocator.
        fd.setFilterPath(PinConfigurator.getInstance(viewModel.getAllocator()).getWorkingDirectory().toString());
        final String selected = fd.open();
        // A null result means the user cancelled the dialog, so nothing is written.
        if (selected == null) {
            return;
        }
        final WritableImage image;
        // The image source is picked by package type and cast without a type check. This path is
        // reachable only through handlers that the matching init method registered after its
        // instanceof test.
        if (packageType.value() == PackageType.BGA.value()) {
            image = ((BgaController)controller).getImage();
        }
        else if (packageType.value() == PackageType.QFN_CUSTOM.value()) {
            image = ((QfnCustomPackageView)controller).getImage();
        }
        else {
            image = ((QfpPackageView)controller).getImage();
        }
        // The path is used exactly as chosen; no .png extension is appended if the user omits one.
        final File file = new File(selected);
        try {
            // The JavaFX image is converted to an AWT image because ImageIO only writes AWT
            // images. The data is always PNG, whatever name was given.
            ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", file);

        }
        catch (final IOException e) {
            // A write failure is logged rather than shown to the user, so the save fails silently
            // from the user's view.
            PinConfiguratorUIUtil.logException(e);
        }
    }

    /**
     * Entry point for outside callers through IPinHighlight. It passes false, so an empty search
     * box leaves current highlights in place.
     */
    @Override
    public void highlightPins() {
        highlightPins(false);
    }

    /**
     * Returns early when called before initialize has set the view model.
     */
    private void highlightPins(final boolean clearIfEmpty) {
        if (viewModel == null) {
            return;
        }

        // highlight pins
        final String funcName = searchFunction.getText().trim();
        if (!funcName.isEmpty()) {
            viewModel.searchtoHighlightPins(funcName);
        }
        else {
            // Only calls from the toolbar's own search listeners clear highlights; external
            // refreshes never do.
            if (clearIfEmpty) {
                viewModel.clearHightligtedPins();
            }
        }
    }

}
