package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.IDisposable;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PackageType;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.ui.api.internal.IPinHighlight;
import com.velrator.tools.pinconfigurator.ui.common.PinConFXCanvas;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;
import com.velrator.tools.pinconfigurator.ui.view.hugetop.BgaColorScheme;
import com.velrator.tools.pinconfigurator.ui.view.hugetop.BgaController;
import com.velrator.tools.pinconfigurator.ui.view.hugetop.Pin;
import com.velrator.tools.pinconfigurator.ui.view.hugetop.PinGridModel;
import com.velrator.tools.pinconfigurator.ui.viewmodel.BgaPackageViewModel;
import com.velrator.tools.pinconfigurator.ui.viewmodel.PackageViewModel;
import com.velrator.tools.pinconfigurator.ui.viewmodel.QfnCustomPackageViewModel;
import com.velrator.tools.pinconfigurator.ui.viewmodel.QfpPackageViewModel;

import java.io.IOException;
import java.net.URL;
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

import org.eclipse.core.runtime.preferences.InstanceScope;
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
import org.osgi.service.prefs.Preferences;

/**
 * <p>
 * Wraps the package view {@link Scene}, adding the related UI elements to it,
 * which are the tool bar, the package view and the {@link DeviceLegend}.
 * </p>
 */
public class PackageViewWrapper implements IDisposable, IPinHighlight {

	/**
	 * Message bundle path
	 */
	private static final String MESSAGE_BUNDLE = "com.velrator.tools.pinconfigurator.ui.international.messages"; //$NON-NLS-1$

	/**
	 * Pin configuration preference page ID
	 */
	private static final String BUILD_SETTINGS_PAGE = "com.velrator.tools.pinconfigurator.ui.preferencespage.pin"; //$NON-NLS-1$

	// begin theme support

	/**
	 * The bundle-qualified ID for the ID of the theme engine
	 */
	private static final String THEME_PREFRS_ID = "org.eclipse.e4.ui.css.swt.theme"; //$NON-NLS-1$
	/**
	 * The preference name for the ThemeID
	 */
	private static final String THEMEID_KEY = "themeid"; //$NON-NLS-1$
	/**
	 * Built-in DEFAULT Theme Identifier.
	 */
	private static final String THEMEID_DEFAULT = "org.eclipse.e4.ui.css.theme.e4_preview"; //$NON-NLS-1$
	/**
	 * Built-in DARK Theme Identifier.
	 */
	private static final String THEMEID_DARK = "org.eclipse.e4.ui.css.theme.e4_dark"; //$NON-NLS-1$

	/**
	 * The bundle-qualified ID for the Platform's renderers preferences
	 */
	private static final String PREFERENCE_RENDERERS = "org.eclipse.e4.ui.workbench.renderers.swt"; //$NON-NLS-1$
	/**
	 * The preference name for whether themes are enabled
	 */
	private static final String PREFERENCE_THEME_ENABLED_KEY = "themeEnabled"; //$NON-NLS-1$

	// end theme support

	/**
	 * Model wrapper.
	 */
	private ModelWrapper modelWrapper;

	/**
	 * Package view content scene
	 */
	private Scene scene;

	/**
	 * The JFX canvas used as parent container in SWT application. The
	 * {@link FXCanvas#setScene(javafx.scene.Scene)} can be used to set a JFX
	 * {@link Scene} in this canvas.
	 */
	private PinConFXCanvas fxCanvas;

	/**
	 * Composite
	 */
	private Composite fxComposite;

	/**
	 * Package view model
	 */
	private PackageViewModel pkgViewModel;

	/**
	 * package view
	 */
	private PackageViewBase view;

	/**
	 * Package view node
	 */
	private Node node = null;

	/**
	 * Bga model and controller
	 */
	private PinGridModel pinGridModel;

	private BgaController hugeBgaController;

	/**
	 * Common toolbar controller
	 */
	private PackageToolBar toolBarController;

	/**
	 * Service registration
	 */
	private ServiceRegistration<EventHandler> registration;

	/**
	 * Constructor.
	 * 
	 * @param modelWrapper
	 */
	public PackageViewWrapper(ModelWrapper modelWrapper) {
		this.modelWrapper = modelWrapper;
	}

	/**
	 * Create a scene for package and add mouse-event trigger of package view.
	 * 
	 * @return Scene
	 */
	private Scene createScene(PackageType type) {
		/** Layout */
		VBox root = new VBox();
		try {
			// Only QFN_CUSTOM has its own layout; every other non-BGA type uses the QFP view and
			// tool bar.
			if (PackageType.QFN_CUSTOM.equals(type)) {
				// QFN_CUSTOM Package
				/** Loading package view */
				FXMLLoader loader = new FXMLLoader(getClass().getResource("QfnCustomPackageView.fxml")); //$NON-NLS-1$
				node = loader.load();
				view = (PackageViewBase) loader.getController();
			} else {
				// Other Package
				/** Loading package view */
				FXMLLoader loader = new FXMLLoader(getClass().getResource("QfpPackageView.fxml")); //$NON-NLS-1$
				node = loader.load();
				view = (PackageViewBase) loader.getController();
			}

			/** Add the scrolling function */
			Parent zoomPane = view.createZoomPane(node);

			/** Loading Device Legend view */
			ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE);
			FXMLLoader loaderFoot = new FXMLLoader(getClass().getResource("DeviceLegend.fxml"), bundle); //$NON-NLS-1$
			Node pnlfoot = loaderFoot.load();
			DeviceLegend controlLegend = loaderFoot.getController();
			controlLegend.getSettingLink().setOnMouseClicked(event -> {
				openParentPreferencePage();
			});
			// Each scene build registers its legend, which replaces any earlier registration.
			registerPinPreferenceHandler(controlLegend);

			/** Loading PackageToolBar view */
			FXMLLoader loaderToolBar = new FXMLLoader(getClass().getResource("PackageToolBar.fxml")); //$NON-NLS-1$
			Node pnltoolBar = loaderToolBar.load();
			toolBarController = loaderToolBar.getController();
			if (PackageType.QFN_CUSTOM.equals(type)) {
				toolBarController.initialize(pkgViewModel, PackageType.QFN_CUSTOM, view);
			} else {
				toolBarController.initialize(pkgViewModel, PackageType.QFP, view);
			}
			// Only the zoom pane grows vertically; the tool bar and legend keep their preferred
			// heights.
			root.getChildren().addAll(pnltoolBar, zoomPane, pnlfoot);
			VBox.setVgrow(zoomPane, Priority.ALWAYS);
			VBox.setVgrow(pnlfoot, Priority.NEVER);

			view.createPackage(pkgViewModel);
			view.setFxCanvas(fxCanvas);
			controlLegend.initialize(pkgViewModel);
		} catch (IOException e) {
			Label lblFail = new Label();
			lblFail.setText(Messages.Pins_LoadingFxmlFail);
			root.getChildren().addAll(lblFail);

			PinConfiguratorUIUtil.logException(e);
		}
		Scene scene = new Scene(root);

		URL resource = getClass().getResource("/resources/ui/pin-list-style.css"); //$NON-NLS-1$
		scene.getStylesheets().add(resource.toExternalForm());

		return scene;
	}

	/**
	 * Create contents.
	 * 
	 * @param parent
	 */
	public Control createContents(Composite parent) {

		fxComposite = parent;
		// Create data model for package.
		if (isBgaPkg()) {
			pkgViewModel = new BgaPackageViewModel(modelWrapper);
		} else if (isQfnCustomPkg()) {
			pkgViewModel = new QfnCustomPackageViewModel(modelWrapper);
		} else {
			pkgViewModel = new QfpPackageViewModel(modelWrapper);
		}

		// The canvas must exist before the scene is built, because the package views and the BGA
		// controller keep a reference to it.
		fxCanvas = new PinConFXCanvas(fxComposite, SWT.NONE);
		fxCanvas.setLayout(new FillLayout());
		if (isBgaPkg()) {
			this.scene = this.createHugeBgaPkgScene();
		} else if (isQfnCustomPkg()) {
			this.scene = this.createScene(PackageType.QFN_CUSTOM);
		} else {
			this.scene = this.createScene(PackageType.QFP);
		}

		applyThemeStyleSheet(scene);

		fxCanvas.setScene(scene);

		fxComposite.layout();

		// Default selected pins should be updated with color
		if (isBgaPkg()) {
			modelWrapper.getPinAllocator().getModelInfo().getPinInfoMap().keySet()
					.forEach(p -> this.updatePinGridModel(p));
		}

		return fxCanvas;
	}

	public boolean isBgaPkg() {
		// Package types are compared by their value(), not by identity.
		if (PackageType.BGA.value() == modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getPkgType()
				.value())
			return true;
		return false;
	}

	public boolean isQfnCustomPkg() {
		if (PackageType.QFN_CUSTOM.value() == modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getPkgType()
				.value())
			return true;
		return false;
	}

	/*
	 * Scene for huge BGA packages
	 */
	private Scene createHugeBgaPkgScene() {
		/** Layout */
		VBox root = new VBox();
		Scene hugePkgScene = new Scene(root);
		//
		// PackageToolBar element
		FXMLLoader loaderToolBar = new FXMLLoader(getClass().getResource("PackageToolBar.fxml")); //$NON-NLS-1$
		//
		// BGA canvas content .fxml file
		FXMLLoader bgaLoader = new FXMLLoader(getClass().getResource("BgaHugePkgView.fxml")); //$NON-NLS-1$
		//
		// Device Legend element
		ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE);
		FXMLLoader deviceLegendLoader = new FXMLLoader(getClass().getResource("DeviceLegend.fxml"), bundle); //$NON-NLS-1$

		try {
			Pane toobarNode = loaderToolBar.load();
			this.node = bgaLoader.load();
			Pane deviceLegendNode = deviceLegendLoader.load();

			root.getChildren().addAll(toobarNode, node, deviceLegendNode);
		} catch (IOException e) {
			PinConfiguratorUIUtil.logException(e);
		}

		// View model
		this.pinGridModel = createPinGridModel(this.pkgViewModel);

		// Controller - a controller is associated with the Bga view
		hugeBgaController = bgaLoader.getController();
		hugeBgaController.setModel(this.pinGridModel);
		hugeBgaController.setFxCanvas(this.fxCanvas);

		// Toolbar Controller - a controller is associated with the toolBar
		// element
		this.toolBarController = loaderToolBar.getController();
		this.toolBarController.initialize(this.pkgViewModel, PackageType.BGA, this.hugeBgaController);

		// legend Controller - a controller is associated with the legend
		// element
		DeviceLegend controlLegend = deviceLegendLoader.getController();
		controlLegend.initialize(this.pkgViewModel);
		controlLegend.getSettingLink().setOnMouseClicked(event -> {
			openParentPreferencePage();
		});
		registerPinPreferenceHandler(controlLegend);

		URL resource = getClass().getResource("/resources/ui/pin-list-style.css"); //$NON-NLS-1$
		hugePkgScene.getStylesheets().add(resource.toExternalForm());

		return hugePkgScene;
	}

	/**
	 * Apply the appropriate style sheet based on current theme
	 * 
	 * @param scene scene
	 */
	private void applyThemeStyleSheet(Scene scene) {
		// query the current theme
		String themeId = getCurrentTheme();

		// query the selected theme and whether the system dark theme is on
		String selectedThemeId = getPref(THEME_PREFRS_ID, THEMEID_KEY);

		boolean isSystemDark = Display.isSystemDarkTheme();

		// && binds tighter than ||. Dark styling applies either when no theme is chosen and the
		// system is dark, or when the resolved theme is the dark one. getCurrentTheme only returns
		// the dark ID when themes are enabled.
		if ((selectedThemeId == null) && (isSystemDark)
				|| (themeId.equals("org.eclipse.e4.ui.css.theme.e4_dark"))) { //$NON-NLS-1$
			// get the style sheet for dark theme for canvas
			URL resource = getClass().getResource("/resources/ui/darkCanvas.css"); //$NON-NLS-1$
			scene.getStylesheets().add(resource.toExternalForm());
		}
	}

	private String getCurrentTheme() {
		// if themes are enabled:
		// - use theme preference if set
		// - use built-in default if not set
		// otherwise,
		// - use built in default
		String themeId = getPref(THEME_PREFRS_ID, THEMEID_KEY);
		String themeEnabled = getPref(PREFERENCE_RENDERERS, PREFERENCE_THEME_ENABLED_KEY);
		boolean isThemeEnabled = themeEnabled == null || Boolean.parseBoolean(themeEnabled);
		// An unset themeEnabled preference counts as enabled, matching the platform default.
		if (themeId == null || !isThemeEnabled) {
			themeId = THEMEID_DEFAULT;
		}
		return themeId;
	}

	/**
	 * Update the pin control and the pin model with the new assigned function
	 * 
	 * @param pinNum - pin number
	 */
	public void updatePinGridModel(String pinNum) {
		String pinName = modelWrapper.getPinAllocator().getMutexPinFunc(pinNum);

		// An empty mutex function means no function is assigned, so the pin shows its package pin
		// name instead.
		if (pinName.isEmpty())
			pinName = modelWrapper.getPinAllocator().getPkgPinName(pinNum);

		// This works only for BGA packages after createContents; otherwise hugeBgaController and
		// pinGridModel are unset.
		hugeBgaController.updatePinGridModel(pinGridModel.getPin(pinNum), pinName);
	}

	/**
	 * Update the pins in the bgaController with the right color
	 */
	public void updateHugePkgColor() {
		// Valid only for BGA packages once their scene exists.
		this.hugeBgaController.updateColor();
	}

	public PinConFXCanvas getCanvas() {
		return this.fxCanvas;
	}

	public PackageViewModel getPackageViewModel() {
		return this.pkgViewModel;
	}

	@Override
	public void highlightPins() {
		// Highlight from list not supported in Big BGA packages
		if (this.toolBarController == null) {
			return;
		}

		this.toolBarController.highlightPins();
	}

	/**
	 * Unregisters the preference handler and disposes the canvas.
	 */
	public void dispose() {
		// Clearing the field after unregistering keeps a second dispose from unregistering the
		// same registration again, which OSGi rejects with IllegalStateException.
		if (this.registration != null) {
			this.registration.unregister();
			this.registration = null;
		}
		if (null != fxCanvas && !fxCanvas.isDisposed()) {
			fxCanvas.dispose();
		}
	}

	/**
	 * @return whether the canvas is missing or disposed
	 */
	public boolean isDisposed() {
		// A canvas that was never created also counts as disposed.
		if (null != fxCanvas && !fxCanvas.isDisposed()) {
			return false;
		}
		return true;
	}

	/**
	 * Register the given legend as handler for pin preference change events.
	 */
	private void registerPinPreferenceHandler(DeviceLegend legend) {
		// Scenes are rebuilt by updateCategoryViews, and each rebuild creates a new legend.
		// Unregistering first keeps exactly one handler, the newest legend, on the topic.
		if (this.registration != null) {
			this.registration.unregister();
			this.registration = null;
		}

		// Register event handler for pin preference change events
		BundleContext ctx = PinConfiguratorUIUtil.getBundleContext();
		Dictionary<String, String> properties = new Hashtable<>();
		// The legend receives every event posted on this topic until dispose or the next scene
		// rebuild.
		properties.put(EventConstants.EVENT_TOPIC, "pinconfigurator/onpreferenceupdate"); //$NON-NLS-1$
		this.registration = ctx.registerService(EventHandler.class, legend, properties);
	}

	/**
	 * Open Pin Preference page.
	 */
	private void openParentPreferencePage() {
		IPreferenceNode parentPage = null;
		// Open the parent of the pin page when it is found in the tree. Otherwise fall back to
		// opening the pin page itself.
		for (IPreferenceNode preferenceNode : PlatformUI.getWorkbench().getPreferenceManager().getRootSubNodes()) {
			parentPage = locateParentPreferencePage(BUILD_SETTINGS_PAGE, preferenceNode);
			if (parentPage != null) {
				openPreferences(parentPage.getId());
				return;
			}
		}

		openPreferences(BUILD_SETTINGS_PAGE);
	}

	/**
	 * Search below the start node for the parent of the page with the given ID.
	 * 
	 * @param pageId
	 * @param startNode
	 * @return the parent node, or {@code null} if not found
	 */
	private IPreferenceNode locateParentPreferencePage(String pageId, IPreferenceNode startNode) {
		IPreferenceNode parentNode = null;
		for (IPreferenceNode preferenceNode : startNode.getSubNodes()) {
			// Once a parent is found, the next iteration stops the loop, so a later sibling's null
			// result cannot overwrite the match.
			if (parentNode != null) {
				break;
			}
			if (preferenceNode.getId().equals(pageId)) {
				parentNode = startNode;
			} else {
				parentNode = locateParentPreferencePage(pageId, preferenceNode);
			}
		}

		return parentNode;
	}

	/**
	 * Open the preference page given the ID.
	 * 
	 * @param pageId
	 */
	private void openPreferences(String pageId) {
		PreferenceDialog dialog = PreferencesUtil
				.createPreferenceDialogOn(Display.getDefault().getActiveShell(), pageId, null, null);

		dialog.open();
	}

	private PinGridModel createPinGridModel(PackageViewModel pkgViewModel) {
		List<Pin> pins = new ArrayList<>();

		// The cast requires a BGA view model. createContents only sets one up when isBgaPkg() is
		// true, and this method is only reached on that path.
		BgaPackageViewModel bgaViewModel = (BgaPackageViewModel) pkgViewModel;

		final int rowCount = bgaViewModel.getPinRowCount();
		final int columnCount = bgaViewModel.getPinColumnCount();
		for (int ro = 0; ro < rowCount; ro++) {
			for (int co = 0; co < columnCount; co++) {
				// The pin number is the row letter followed by the column number, such as "A" and
				// "1" giving "A1". It is the key for every getPinModel lookup below.
				String PinNumber = bgaViewModel.getDispLetters().get(ro) + bgaViewModel.getDispNumbers().get(co);
				// Grid positions without a ball are skipped, so the pin list can be shorter than
				// rowCount * columnCount.
				if (!bgaViewModel.getDisplayPinNumbers().contains(PinNumber))
					continue;
				int row;
				int col;

				// The pin array in BGAPackage view model always goes from top-left to right.
				// Based on the marker true, transform from top-left to right to generate the pin list
				// to be displayed in the grid. A-L is always 0-11
				switch (bgaViewModel.getMarkerLayout()) {
				// BOTTOM_LEFT turns the grid a quarter turn: a view-model column becomes a grid
				// row counted from the bottom, and a view-model row becomes a grid column. With
				// columnCount 8, ro 2 and co 0, the pin lands at row 7, col 2.
				case BOTTOM_LEFT: // rotate 0-11 to bottom-left to top-left
					row = columnCount - co - 1;
					col = ro;
					break;

				// TOP_RIGHT turns the other way: the column index becomes the row, and rows are
				// counted from the right. With rowCount 12, ro 0 and co 3, the pin lands at row 3,
				// col 11.
				case TOP_RIGHT: // rotate 0-11 to top-right to top-left
					row = co;
					col = rowCount - ro - 1;
					break;

				// BOTTOM_RIGHT mirrors both axes. With rowCount 12 and columnCount 8, ro 0 and co
				// 0 land at row 11, col 7.
				case BOTTOM_RIGHT: // rotate 0-11 into bottom-right to top-left
					row = rowCount - ro - 1;
					col = columnCount - co - 1;
					break;

				case TOP_LEFT: // Top-left to top-left
				default:
					row = ro;
					col = co;
					break;
				}

				Pin pin = new Pin(row, col, PinNumber);
				pin.getLabel().set(bgaViewModel.getPinModel(PinNumber).getPinName());
				pin.setTooltip(bgaViewModel.getPinModel(PinNumber).tooltipProperty().get());
				// The first option has a null id, and picking it clears the pin's function. The
				// "_" prefix is applied to every option label alike.
				pin.addOption("_" + Messages.Pins_NotAssigned, null); // Not assigned -- option with null resets model //$NON-NLS-1$
				for (FuncInfo funcInfo : bgaViewModel.getPinModel(PinNumber).getPinFuncInfoList()) {
					pin.addOption("_" + funcInfo.getName(), funcInfo.getId()); //$NON-NLS-1$
				}
				pin.getColor().set(bgaViewModel.getPinModel(PinNumber).getPinColor());
				pin.getCategoryColor().set(bgaViewModel.getPinModel(PinNumber).getPinCategoryColor());

				// Pins that cannot be edited get no scheme here and keep whatever the Pin starts
				// with. Direction codes 3, 2 and 1 map to schemes 6, 2 and 4, and any other code
				// maps to 0.
				if (bgaViewModel.getPinModel(PinNumber).canEdit()) {
					switch (bgaViewModel.getPinModel(PinNumber).pinDirProperty().get()) {
					case 3: // IO
						pin.getScheme().set(BgaColorScheme.CIRCLE | BgaColorScheme.LINES);
						break;

					case 2: // output
						pin.getScheme().set(BgaColorScheme.CIRCLE);
						break;

					case 1: // input
						pin.getScheme().set(BgaColorScheme.LINES);
						break;

					default:
						pin.getScheme().set(BgaColorScheme.NONE);
						break;
					}
				}
				pins.add(pin);
			}
		}

		String deviceGroup = modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getDevName();
		String deviceName = modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getDevPartNum();

		// Creating display Rows, Columns to be given to the view. Just copy
		// order based on the Marker Layout
		List<String> rows = null;
		List<String> cols = null;

		// The header labels must follow the same transform as the pins above. For BOTTOM_LEFT and
		// TOP_RIGHT the rows carry the numbers and the columns carry the letters, matching the
		// swapped row/col in the pin switch.
		switch (bgaViewModel.getMarkerLayout()) {
		case BOTTOM_LEFT:
			// Top left to bottom right is reversed 1-8
			rows = new ArrayList<>(bgaViewModel.getDispNumbers());
			cols = bgaViewModel.getDispLetters();
			// reverse the order of numbers for bga
			Collections.reverse(rows);
			break;

		case TOP_RIGHT:
			// Top left to bottom right is (A-L)(11-0)
			rows = bgaViewModel.getDispNumbers();
			cols = new ArrayList<>(bgaViewModel.getDispLetters());
			// reverse the order of letters
			Collections.reverse(cols);
			break;

		case BOTTOM_RIGHT:
			// Top left to bottom right is (8-1)(L-A)
			rows = new ArrayList<>(bgaViewModel.getDispLetters());
			cols = new ArrayList<>(bgaViewModel.getDispNumbers());
			// reverse the numbers and letters
			Collections.reverse(rows);
			Collections.reverse(cols);
			break;

		case TOP_LEFT:
			// Top left to bottom right is (8-1)(0-11) A-L
		default:
			rows = bgaViewModel.getDispLetters();
			cols = bgaViewModel.getDispNumbers();
			break;
		}

		// Passing the view names to be displayed on the view
		PinGridModel model = new PinGridModel(deviceGroup, deviceName, rows, cols, pins, bgaViewModel);

		return model;
	}

	/**
	 * Update Category view.
	 */
	public void updateCategoryViews() {
		// This does nothing before createContents has built the view model.
		if (pkgViewModel != null) {
			this.pkgViewModel.updateCategoryViews(modelWrapper);
			if (isBgaPkg()) {
				this.scene = this.createHugeBgaPkgScene();
			} else if (isQfnCustomPkg()) {
				this.scene = this.createScene(PackageType.QFN_CUSTOM);
			} else {
				this.scene = this.createScene(PackageType.QFP);
			}
			// The whole scene is rebuilt and swapped in; the previous scene's nodes are not
			// reused.
			applyThemeStyleSheet(this.scene);
			fxCanvas.setScene(this.scene);
			fxComposite.layout();
		}
	}

	/**
	 * Identifies whether the dark theme is selected and themes are enabled.
	 * 
	 * @return boolean
	 */
	public static boolean isDarkModeOn() {
		boolean result = false;
		// query the current theme
		String themeId = getPref(THEME_PREFRS_ID, THEMEID_KEY);
		// Dark mode needs both the dark theme ID and themes enabled; an unset theme ID gives
		// false. Unlike applyThemeStyleSheet, the system dark setting is not considered here.
		String themeEnabled = getPref(PREFERENCE_RENDERERS, PREFERENCE_THEME_ENABLED_KEY);
		boolean isThemeEnabled = themeEnabled == null || Boolean.parseBoolean(themeEnabled);
		if (themeId != null) {
			if (themeId.equals(THEMEID_DARK) && isThemeEnabled) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Gets the value for the specified preference key. If either the pref is not a
	 * valid one or the preference has not yet been set, then return null;
	 * 
	 * @param pref pref
	 * @param key key
	 * @return the value or {@code null} if not set
	 */
	private static String getPref(String pref, String key) {
		String result = null;
		Preferences prefs = InstanceScope.INSTANCE.getNode(pref);
		if (prefs != null) {
			result = prefs.get(key, null);
		}
		return result;
	}
}
