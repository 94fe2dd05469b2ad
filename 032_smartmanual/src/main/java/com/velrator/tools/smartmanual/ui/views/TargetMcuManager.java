package com.velrator.tools.smartmanual.ui.views;

import com.velrator.common.selectionmanager.IResourceSelectionListener;
import com.velrator.common.selectionmanager.SelectedResourceManager;
import com.velrator.tools.smartmanual.control.DatabaseManager;

import java.util.Locale;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ListenerList;

/**
 * Lazily created singleton. mcuGroup follows resource selection, while strTargetMcuGroup is the
 * cached value handed out by getTargetMcuGroup.
 */
public class TargetMcuManager  {

	/** DA Mcu group */
	public static final String DA_MCU_GROUP = "DA";
	
	/** RA Mcu group */
	public static final String RA_MCU_GROUP = "RA";
	
	/** RE Mcu group */
	public static final String RE_MCU_GROUP = "RE";
	
	/** RZ Mcu group */
	public static final String RZ_MCU_GROUP = "RZ";

	/** RISC Mcu group */
	public static final String RISC_MCU_GROUP = "RISC";
	
	/** The target mcu listener list. */
	private ListenerList targetMcuListenerList;
	
	/** The str target mcu group. */
	private String strTargetMcuGroup = "";

	/**
	 * The raw group, written by the selection listener and by setMCUGroup. It reaches
	 * strTargetMcuGroup only through getTargetMcuGroup.
	 */
	private String mcuGroup;
	public void setMCUGroup(String mcuGroup) {
		this.mcuGroup = mcuGroup;
	}
	
	/** RX Mcu group */
	public static String RX_MCU_GROUP = "RX";

	/** Synergy Mcu group */
	public static String Synergy_MCU_GROUP = "SYNERGY";

	/** RL78 Mcu group */
	public static String RL78_MCU_GROUP = "RL78";

	private static TargetMcuManager instance = null;
	/**
	 * The first call builds the instance, which registers a resource selection listener. The same
	 * instance is returned after dispose().
	 */
	public static TargetMcuManager getInstance() {
		if (instance == null) {
			instance = new TargetMcuManager();
		}
		return instance;
	}
	private TargetMcuManager() {
		targetMcuListenerList = new ListenerList();
		this.initializeTargetMcuGroup();
		// Seeded from the last valid resource so that a group is known before any selection event
		// arrives.
		mcuGroup = getMcuGroup(SelectedResourceManager.getInstance().getLastValidResource());
		SelectedResourceManager.getInstance().addResourceListener(new IResourceSelectionListener() {
			@Override
			public void resourceSelectionChanged(IResource selected, String device) {
				if (selected != null) {
					if (device != null) {
						// The group comes from the resource. The device string is used only to
						// pick the database below.
						mcuGroup = getMcuGroup(selected);
					} else {
						mcuGroup = "";
					}
					
					/* Initialize or clear the database when the target MCU changes */
					String databaseName = DatabaseManager.getDeviceGroup(device);
					// PDF-based groups get their database initialized. All other groups clear the
					// current database.
					if (DatabaseManager.isPDFBasedDatabase(databaseName)) {
						DatabaseManager.controlInitializeSmartManualDatabase(databaseName);
					} else {
						DatabaseManager.getInstance().clearDatabase();
					}
				}
			}
		});

	}
	
	/**
	 * Initialize target mcu group.
	 */
	public void initializeTargetMcuGroup() {
		this.strTargetMcuGroup = "";
	}
	
	/**
	 * Adds the target mcu listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addTargetMcuListener(ITargetMcuListener listener) {
		targetMcuListenerList.add(listener);
	}

	/**
	 * Removes the target mcu listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removeTargetMcuListener(ITargetMcuListener listener) {
		targetMcuListenerList.remove(listener);
	}
	

	/**
	 * Return Target MCU Group String; notifies listeners when the group changed.
	 *
	 * @return String 
	 */
	public String getTargetMcuGroup() {
		// Listeners are notified only from this getter, and only when the cached form of the raw
		// group differs from the cached one. They receive the raw group, not the '/'-to-'_' form.
		String newTargetMcuGroup = mcuGroup;
		if(DatabaseManager.isPDFBasedDatabase(mcuGroup)) {
			// For PDF-based groups the cached form has '/' replaced by '_'. For example, "A/B"
			// becomes "A_B".
			newTargetMcuGroup = mcuGroup.replace('/', '_');
		}
		if (!strTargetMcuGroup.equals(newTargetMcuGroup)) {
			strTargetMcuGroup = newTargetMcuGroup;
			// Notice listeners
			Object[] listeners = targetMcuListenerList.getListeners();
			for (int i = 0; i < listeners.length; i++) {
				ITargetMcuListener listener = (ITargetMcuListener)listeners[i];
				listener.targetMcuChanged(mcuGroup);
			}
		}
		return strTargetMcuGroup;
	}
	
	/**
	 * Get MCU group.
	 * 
	 * @param res the resource
	 * @return MCU group, or an empty string if none.
	 */
	protected String getMcuGroup(final IResource res) {
		String string = "";
		// A null or inaccessible resource, or a null or empty device group, yields "".
		if (res != null && res.isAccessible()) {
			string = SelectedResourceManager.getInstance().getResourceDeviceGroup(res);
			if (string == null || "".equals(string)) {
				string = "";
			}
		}
		return string;
	}

	/**
	 * Returns the register name parser.
	 * 
	 * @return the parser, or null if strTargetMcuGroup is null or matches no known group.
	 */
	public RegisterNameParser getRegisterNameParser() {
		RegisterNameParser parser = null;
		if (strTargetMcuGroup != null) {
			// A fixed locale keeps upper-casing independent of the default locale. The tests below
			// are substring matches, so RX is checked before the other families and wins when a
			// name contains several.
			String mcuGroupName = strTargetMcuGroup.toUpperCase(Locale.ENGLISH);
			if (mcuGroupName.contains(RX_MCU_GROUP)) {
				parser = new RegisterNameParserRX(strTargetMcuGroup);
			} else if (mcuGroupName.contains(Synergy_MCU_GROUP) ||
					mcuGroupName.contains(RA_MCU_GROUP) ||
					mcuGroupName.contains(RE_MCU_GROUP) ||
					mcuGroupName.contains(RZ_MCU_GROUP) ||
					mcuGroupName.contains(DA_MCU_GROUP) ||
					mcuGroupName.contains(RISC_MCU_GROUP)) {
				parser = new RegisterNameParserSC32(strTargetMcuGroup);
			}
		}
		return parser;
	}
	
	
	
	/**
	 * Leaves the singleton unusable. getTargetMcuGroup would fail on the null fields.
	 */
	public void dispose() {
		targetMcuListenerList = null;
		strTargetMcuGroup = null;
		mcuGroup = null;
	}
}
