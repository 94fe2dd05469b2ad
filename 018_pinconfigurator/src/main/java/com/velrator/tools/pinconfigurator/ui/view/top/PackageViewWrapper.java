/*
 * Builds the SWT-hosted JavaFX package view for the current device and keeps it in step with the
 * pin model. createContents picks a view model from the device's package type, then fills an
 * FXCanvas with one of two scenes. A BGA device gets a pin grid with its own controller; other
 * devices get an FXML package view inside a zoom pane. Either scene has a toolbar and a device
 * legend, and the legend is registered as an OSGi event handler. The canvas, view model and
 * controllers are shared fields that each scene build overwrites, so updateCategoryViews can
 * rebuild the scene in place and dispose can release the canvas and the registration.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.IDisposable;
import com.velrator.tools.pinconfigurator.api.internal.IPinHighlight;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PackageType;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.ui.common.PinConFXCanvas;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.view.hugetop.BgaController;
import com.velrator.tools.pinconfigurator.ui.view.hugetop.Pin;
import com.velrator.tools.pinconfigurator.ui.view.hugetop.PinGridModel;
import com.velrator.tools.pinconfigurator.ui.viewmodel.BgaPackageViewModel;
import com.velrator.tools.pinconfigurator.ui.viewmodel.PackageViewModel;
import com.velrator.tools.pinconfigurator.ui.viewmodel.QfnCustomPackageViewModel;
import com.velrator.tools.pinconfigurator.ui.viewmodel.QfpPackageViewModel;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * This class is used as a wrapper of the package view.
 *
 */
public class PackageViewWrapper implements IDisposable, IPinHighlight
{
    /**
     * Id of the pin preference page. openParentPreferencePage opens the node above it, or this
     * page itself when no parent is found.
     */
    private static final String BUILD_SETTINGS_PAGE = "com.velrator.tools.pinconfigurator.ui.preferencespage.pin"; //$NON-NLS-1$
    /**
     * Base name of the resource bundle that the legend FXML is loaded with, so its text resolves
     * to the current locale.
     */
    private static final String MESSAGE_BUNDLE = "com.velrator.tools.pinconfigurator.ui.international.messages"; //$NON-NLS-1$
    /**
     * pin configurator model wrapper
     */
    private ModelWrapper modelWrapper;
    /**
     * huge BGA model class
     */
    private PinGridModel pinGridModel;
    /**
     * controller for huge BGA
     */
    private BgaController hugeBgaController;
    /**
     * package view model
     */
    private PackageViewModel pkgViewModel;

    /**
     * the base class of package view
     */
    private PackageViewBase view;
    /**
     * Package view node
     */
    private Node node = null;
    /**
     * Scene of package view
     */
    private Scene scene;
    /**
     * the composite for display FXCanvas
     */
    private Composite fxComposite;
    /**
     * FXCanvas instance
     */
    private PinConFXCanvas fxCanvas;
    /**
     * the controller for toolbar
     */
    private PackageToolBar toolBarController;
    /**
     * EventHandler Service registration
     */
    private ServiceRegistration<EventHandler> registration;

    /**
     * Creates a new package view wrapper.
     *
     * @param wrapper the model wrapper
     */
    public PackageViewWrapper(ModelWrapper wrapper)
    {
        // Only stores the wrapper; no UI is built until createContents is called.
        this.modelWrapper = wrapper;
    }

    /**
     * Creates the scene with QFP or QFN(custom) package.
     *
     * @param type the package type
     * @return the scene with the package
     */
    private Scene createScene(PackageType type)
    {
        // Construct the toolbar and assign the contents to the 1st column or row
        VBox root = new VBox();
        // Nothing is added to root before the toolbar, zoom pane and legend are all loaded. If any
        // FXML load fails, the root holds only the failure label.
        try
        {
            // QFN(custom) uses its own FXML file; any other type passed here, in practice QFP,
            // gets the QFP view.
            if (PackageType.QFN_CUSTOM.equals(type))
            {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("QfnCustomPackageView.fxml")); //$NON-NLS-1$
                node = loader.load();
                view = loader.getController();
            }
            else
            {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("QfpPackageView.fxml")); //$NON-NLS-1$
                node = loader.load();
                view = loader.getController();
            }

            // The zoom pane wraps the package node, and the zoom pane, not the node, is what goes
            // into the layout.
            Parent zoomPane = view.createZoomPane(node);

            ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE);
            FXMLLoader loader1 = new FXMLLoader(getClass().getResource("DeviceLegend.fxml"), bundle); //$NON-NLS-1$
            Node deviceLegendNode = loader1.load();
            DeviceLegend legend = loader1.getController();
            // Clicking the legend's settings link opens the pin preferences, positioned at the
            // node that holds the pin page.
            legend.getSettingLink().setOnMouseClicked(event -> openParentPreferencePage());
            // Registered on every build, so after a rebuild only the newest legend receives
            // preference-update events.
            registerPinPreferenceHandler(legend);

            FXMLLoader loader2 = new FXMLLoader(getClass().getResource("PackageToolBar.fxml")); //$NON-NLS-1$
            Node toolBarNode = loader2.load();
            toolBarController = loader2.getController();
            // The toolbar is told the package type along with the view model and view, and the QFP
            // branch also covers any non-QFN_CUSTOM type.
            if (PackageType.QFN_CUSTOM.equals(type))
            {
                toolBarController.initialize(pkgViewModel, PackageType.QFN_CUSTOM, view);
            }
            else
            {
                toolBarController.initialize(pkgViewModel, PackageType.QFP, view);
            }

            // Children stack top to bottom: toolbar, zoom pane, legend. The zoom pane takes all
            // extra height and the legend keeps its preferred height.
            root.getChildren().addAll(toolBarNode, zoomPane, deviceLegendNode);
            VBox.setVgrow(zoomPane, Priority.ALWAYS);
            VBox.setVgrow(deviceLegendNode, Priority.NEVER);
            // The package is drawn only after the pane is in the tree and while pkgViewModel is
            // already set, which createContents guarantees.
            view.createPackage(pkgViewModel);
            view.setFxCanvas(fxCanvas);
            legend.initialize(pkgViewModel);
        }
        catch (IOException e)
        {
            Label lblFail = new Label();
            lblFail.setText(Messages.Pins_LoadingFxmlFail);
            root.getChildren().addAll(lblFail);
            PinConfiguratorUtil.logException(e);
        }
        // The scene is built and styled even on the failure path, so the canvas always gets a
        // scene.
        Scene newScene = new Scene(root);
                
        // The leading slash resolves the stylesheet from the classpath root, not from this class's
        // package.
        newScene.getStylesheets().add(getClass().getResource("/resources/ui/pin-list-style.css").toExternalForm());
        
        return newScene;
    }

    /**
     * Creates controls of this wrapper.
     *
     * @param parent Parent of this wrapper
     * @return control created by this wrapper
     */
    public Control createContents(Composite parent)
    {
        // Kept for the later layout() calls in updateCategoryViews.
        fxComposite = parent;

        // The view model is chosen first because both scene builders read pkgViewModel. A type
        // that is neither BGA nor QFN(custom) falls back to QFP.
        if (this.isBgaPkg())
        {
            pkgViewModel = new BgaPackageViewModel(modelWrapper);
        }
        else if (this.isQfnCustomPkg())
        {
            pkgViewModel = new QfnCustomPackageViewModel(modelWrapper);
        }
        else
        {
            pkgViewModel = new QfpPackageViewModel(modelWrapper);
        }

        // The canvas must exist before the scene is built, because the scene builders hand it to
        // the view controllers.
        fxCanvas = new PinConFXCanvas(fxComposite, SWT.NONE);
        fxCanvas.setLayout(new FillLayout());

        if (this.isBgaPkg())
        {
            scene = createHugeBgaPkgScene();
        }
        else if (this.isQfnCustomPkg())
        {
            scene = createScene(PackageType.QFN_CUSTOM);
        }
        else
        {
            scene = createScene(PackageType.QFP);
        }

        fxCanvas.setScene(scene);

        fxComposite.layout();

        // After the BGA grid is built, each pin number in the model info gets its label refreshed
        // through updatePinGridModel. This needs hugeBgaController and pinGridModel, which only
        // the BGA build sets.
        if (this.isBgaPkg())
        {
            this.modelWrapper.getPinAllocator().getModelInfo().getPinInfoMap().keySet().forEach(pinNum -> updatePinGridModel(pinNum));
        }
        return fxCanvas;
    }
    
    /**
     * Judge whether huge BGA package is displayed
     *
     * @return true if huge BGA package is displayed
     */
    public boolean isBgaPkg()
    {
        // Compares the raw type values and rereads the device info on each call, so the answer
        // follows the model's current package type.
        if (PackageType.BGA.value() == modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getPkgType().value())
        {
            return true;
        }
        return false;
    }

    /**
     * Judge whether QFN(custom) package is displayed
     *
     * @return true if QFN(custom) package is displayed
     */
    public boolean isQfnCustomPkg()
    {
        // Same value comparison as isBgaPkg, for the QFN(custom) type.
        if (PackageType.QFN_CUSTOM.value() == modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getPkgType().value())
        {
            return true;
        }
        return false;
    }

    /**
     * Create the huge BGA package view
     *
     * @return scene of huge BGA package
     */
    private Scene createHugeBgaPkgScene()
    {
        // Construct the toolbar and assign the contents to the 1st column or row
        VBox root = new VBox();
        // Unlike createScene, this build logs an IOException without adding a failure label, and
        // the controller wiring below runs either way.
        Scene hugePkgScene = new Scene(root);
        
        FXMLLoader pkgToolBarLoader = new FXMLLoader(getClass().getResource("PackageToolBar.fxml")); //$NON-NLS-1$
        FXMLLoader hugePkgLoader = new FXMLLoader(getClass().getResource("BgaHugePkgView.fxml")); //$NON-NLS-1$
        ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE);
        FXMLLoader legendLoader = new FXMLLoader(getClass().getResource("DeviceLegend.fxml"), bundle); //$NON-NLS-1$

        Pane pkgToolBar;
        Pane devLegend;
        try
        {
            pkgToolBar = pkgToolBarLoader.load();
            // The grid node is kept in the shared node field, as the FXML view's node is in
            // createScene.
            node = hugePkgLoader.load();
            devLegend = legendLoader.load();
            root.getChildren().addAll(pkgToolBar, node, devLegend);
        }
        catch (IOException e)
        {
            PinConfiguratorUtil.logException(e);
        }

        // The grid is built from the view model before the controller is given it, because
        // setModel needs the finished grid.
        pinGridModel = createPinGridModel(pkgViewModel);

        hugeBgaController = hugePkgLoader.getController();
        hugeBgaController.setModel(pinGridModel);
        hugeBgaController.setFxCanvas(fxCanvas);
        toolBarController = pkgToolBarLoader.getController();
        // The toolbar gets the grid controller in the place where createScene passes the FXML
        // view.
        toolBarController.initialize(pkgViewModel, PackageType.BGA, hugeBgaController);

        DeviceLegend legend = legendLoader.getController();
        // Unlike createScene, the legend is initialized before its link handler and event
        // registration are set up.
        legend.initialize(pkgViewModel);
        legend.getSettingLink().setOnMouseClicked(event -> openParentPreferencePage());
        registerPinPreferenceHandler(legend);

        hugePkgScene.getStylesheets().add(getClass().getResource("/resources/ui/pin-list-style.css").toExternalForm());
        
        return hugePkgScene;
    }

    /** 
     * Update pin grid model
     *
     * @param pinNum pin number of the target pin
     */
    public void updatePinGridModel(String pinNum)
    {
        // The label prefers the function that the pin allocator reports for the pin. If that is
        // empty, the package pin name is used; for example, a pin with no assigned function shows
        // its package name.
        String pinName = this.modelWrapper.getPinAllocator().getMutexPinFunc(pinNum);
        if (pinName.isEmpty())
        {
            pinName = this.modelWrapper.getPinAllocator().getPkgPinName(pinNum);
        }

        hugeBgaController.updatePinGridModel(pinGridModel.getPin(pinNum), pinName);
    }

    /** 
     * update colors for Huge BGA Package
     */
    public void updateHugePkgColor()
    {
        // Only valid in BGA mode; the controller is null otherwise.
        hugeBgaController.updateColor();
    }

    /**
     * get PinConFXCanvas
     * @return PinConFXCanvas
     */
    public PinConFXCanvas getCanvas()
    {
        return fxCanvas;
    }

    /**
     * get PackageViewModel
     * @return packageViewModel
     */
    public PackageViewModel getPackageViewModel()
    {
        return pkgViewModel;
    }

    /**
     * do highlight Pins.
     */
    @Override
    public void highlightPins()
    {
        // Before createContents, or after a failed load, there is no toolbar, and highlighting
        // does nothing.
        if (null == toolBarController)
        {
            return;
        }
        
        toolBarController.highlightPins();
    }
    
    /**
     * Disposes resources used by this wrapper.
     */
    @Override
    public void dispose()
    {
        // The event handler is unregistered first so no preference event reaches the legend after
        // teardown. Nulling it makes a second dispose skip this step.
        if (null != registration)
        {
            registration.unregister();
            registration = null;
        }
        // Guarded by isDisposed so dispose can be called more than once.
        if ((null != fxCanvas) && !fxCanvas.isDisposed())
        {
            fxCanvas.dispose();
        }
    }

    /**
     * Judges whether this wrapper is disposed or not.
     */
    public boolean isDisposed()
    {
        // Also true before createContents, since the canvas is still null.
        if ((null == fxCanvas) || fxCanvas.isDisposed())
        {
            return true;
        }
        return false;
    }
    
    /**
     * register EventHandler Service for controller of PinView.
     */
    private void registerPinPreferenceHandler(DeviceLegend legend)
    {
        // Any earlier legend is unregistered first, so at most one legend is subscribed to the
        // topic at a time.
        if (null != registration)
        {
            registration.unregister();
            registration = null;
        }
        
        // Getting Bundle Context for registering Service.
        final BundleContext ctx = PinConfiguratorUtil.getBundleContext();
        Dictionary<String, String> properties = new Hashtable<>();
        // Event Admin delivers events to registered EventHandler services whose EVENT_TOPIC
        // property matches, so the legend receives every event posted to this topic.
        properties.put(EventConstants.EVENT_TOPIC, "pinconfigurator/onpreferenceupdate"); //$NON-NLS-1$
        registration = ctx.registerService(EventHandler.class, legend, properties);
    }
    
    /**
     * This method is for open Preference Page. 
     */
    private void openParentPreferencePage()
    {
        IPreferenceNode parentPage = null;
        // Each top-level preference node is searched in turn. The first subtree holding the pin
        // page decides which page opens.
        for (IPreferenceNode preferenceNode : PlatformUI.getWorkbench().getPreferenceManager().getRootSubNodes())
        {
            parentPage = locateParentPreferencePage(BUILD_SETTINGS_PAGE, preferenceNode);
            if (null != parentPage)
            {
                openPreferences(parentPage.getId());
                return;
            }
        }
        
        // Used when no tree holds the page as a child, for example when it is registered at top
        // level.
        openPreferences(BUILD_SETTINGS_PAGE);
    }
    
    /**
     * This method is for getting specific Preference Page
     * @param pageId Preference Page ID
     * @param startNode startNode object
     * @return Preference Page startNode
     */
    private IPreferenceNode locateParentPreferencePage(String pageId, IPreferenceNode startNode)
    {
        // Depth-first search that returns the node whose direct child has pageId. For a tree A > B
        // > pin page, locate(A) finds no match in B itself, recurses into B, and returns B.
        IPreferenceNode parentNode = null;
        for (IPreferenceNode preferenceNode : startNode.getSubNodes())
        {
            // Stops scanning siblings as soon as a deeper call or a direct match has found the
            // parent.
            if (null != parentNode)
            {
                break;
            }
            
            if (preferenceNode.getId().equals(pageId))
            {
                parentNode = startNode;
            }
            else
            {
                parentNode = locateParentPreferencePage(pageId, preferenceNode);
            }
        }
        
        return parentNode;
    }
    
    /**
     * display Preference Page
     * @param pageId Preference Page ID
     */
    private void openPreferences(String pageId)
    {
        // The two nulls mean all preference pages stay listed and no data is passed to the
        // selected page.
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(Display.getDefault().getActiveShell(), pageId, null, null);
        dialog.open();
    }
    
    /**
     * get PinGridModel
     * @param pkgViewModel pkgViewModel
     * @return PinGridModel
     */
    private PinGridModel createPinGridModel(PackageViewModel pkgViewModel)
    {
        List<Pin> pins = new ArrayList<>();
        // The cast holds only in BGA mode, since createContents builds a BgaPackageViewModel only
        // when isBgaPkg is true.
        BgaPackageViewModel bgaModel = (BgaPackageViewModel) pkgViewModel;
        int rowCount = bgaModel.getPinRowCount();
        int columnCount = bgaModel.getPinColumnCount();

        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
        {
            for (int colIndex = 0; colIndex < columnCount; colIndex++)
            {
                // A pin id is a row letter joined to a column number, for example "A" + "1" gives
                // "A1". Grid positions not in the display set get no Pin, which leaves gaps.
                String pinId = bgaModel.getDispLetters().get(rowIndex) + bgaModel.getDispNumbers().get(colIndex);
                if (bgaModel.getDisplayPinNumbers().contains(pinId))
                {
                    int row;
                    int column;

                    // Maps the source row and column to a grid cell so the drawing turns with the
                    // marker corner. With 3 rows and 4 columns, source (0,0) lands at (0,0) for
                    // TOP_LEFT, (3,0) for BOTTOM_LEFT, (0,2) for TOP_RIGHT and (2,3) for
                    // BOTTOM_RIGHT.
                    switch (bgaModel.getMarkerLayout())
                    {
                        case TOP_LEFT:
                            row = rowIndex;
                            column = colIndex;
                            break;

                        case BOTTOM_LEFT:
                            row = columnCount - colIndex - 1;
                            column = rowIndex;
                            break;

                        case TOP_RIGHT:
                            row = colIndex;
                            column = rowCount - rowIndex - 1;
                            break;

                        case BOTTOM_RIGHT:
                            row = rowCount - rowIndex - 1;
                            column = columnCount - colIndex - 1;
                            break;

                        default:
                            row = rowIndex;
                            column = colIndex;
                            break;
                    }

                    Pin pin = new Pin(row, column, pinId);
                    pin.getLabel().set(bgaModel.getPinModel(pinId).getPinName());
                    pin.setTooltip(bgaModel.getPinModel(pinId).tooltipProperty().get());

                    // Add options.
                    pin.addOption("_" + Messages.Pins_NotAssigned, null);
                    for (FuncInfo funcInfo : bgaModel.getPinModel(pinId).getPinFuncInfoList())
                    {
                        pin.addOption("_" + funcInfo.getName(), funcInfo.getId());
                    }
                    
                    pin.getColor().set(bgaModel.getPinModel(pinId).getPinColor());
                    pin.getCategoryColor().set(bgaModel.getPinModel(pinId).getPinCategoryColor());
                    
                    // The scheme is set only for pins whose model allows editing. A direction
                    // value outside 1 to 3 gets scheme 0.
                    if (bgaModel.getPinModel(pinId).canEdit())
                    {
                        // Map the pin direction to the display scheme
                        switch (bgaModel.getPinModel(pinId).pinDirProperty().get())
                        {
                            case 1:
                                pin.getScheme().set(4);
                                break;
                                
                            case 2:
                                pin.getScheme().set(2);
                                break;
                                
                            case 3:
                                pin.getScheme().set(6);
                                break;
                                
                            default:
                                pin.getScheme().set(0);
                                break;
                        }
                    }

                    pins.add(pin);
                }
            }
        }

        String deviceGroup = this.modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getDevName();
        String deviceName = this.modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getDevPartNum();
        List<String> rowNames = null;
        List<String> columnNames = null;
        // The axis labels must turn the same way as the cells above. For BOTTOM_LEFT, grid row r
        // holds source column columnCount - r - 1, so the row labels are the numbers reversed.
        switch (bgaModel.getMarkerLayout())
        {
            case TOP_LEFT:
                rowNames = bgaModel.getDispLetters();
                columnNames = bgaModel.getDispNumbers();
                break;

            case BOTTOM_LEFT:
                // Reversed lists are copied first so the view model's own letter and number lists
                // keep their order. Lists used without reversal are passed as they are.
                rowNames = new ArrayList<>(bgaModel.getDispNumbers());
                columnNames = bgaModel.getDispLetters();
                Collections.reverse(rowNames);
                break;

            case TOP_RIGHT:
                rowNames = bgaModel.getDispNumbers();
                columnNames = new ArrayList<>(bgaModel.getDispLetters());
                Collections.reverse(columnNames);
                break;

            case BOTTOM_RIGHT:
                rowNames = new ArrayList<>(bgaModel.getDispLetters());
                columnNames = new ArrayList<>(bgaModel.getDispNumbers());
                Collections.reverse(rowNames);
                Collections.reverse(columnNames);
                break;

            default:
                rowNames = bgaModel.getDispLetters();
                columnNames = bgaModel.getDispNumbers();
                break;
        }

        // The view model's device name serves as the group and its part number as the name.
        return new PinGridModel(deviceGroup, deviceName, rowNames, columnNames, pins, bgaModel);
    }
    
    /**
     * Update pin categories and views
     */
    public void updateCategoryViews()
    {
        // Before createContents there is no view model, and the call does nothing.
        if (null != this.pkgViewModel)
        {
            this.pkgViewModel.updateCategoryViews(this.modelWrapper);
            if (this.isBgaPkg())
            {
                // The whole scene is rebuilt, which replaces the node, the controllers and the
                // legend registration, and then swapped into the same canvas.
                scene = createHugeBgaPkgScene();
            }
            else if (this.isQfnCustomPkg())
            {
                scene = createScene(PackageType.QFN_CUSTOM);
            }
            else
            {
                scene = createScene(PackageType.QFP);
            }
            fxCanvas.setScene(scene);
            fxComposite.layout();
        }
    }
}
