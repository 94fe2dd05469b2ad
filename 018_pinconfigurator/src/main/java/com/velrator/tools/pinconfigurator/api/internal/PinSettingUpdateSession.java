package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.IAltInfo;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Utilities class to manage session of single "set" change operation (e.g. setComboItem). Modification
 * in a session generate only one "setting changed" event. Nested session are not
 * supported. Relevant operation could be wrapped by begin()/commit() pair.
 * After begin() pin settings changes must be registered by
 * {@link #addChangedPinSetting}. Commit() collects all changes from the
 * pin setting collector, notifies them and ends the session.
 * The PinSettingUpdateSession is attached to the current thread during a session.
 *
 * <br/> This entity in addition contain a simple static injection API,
 *        which allow to access current PinSettingUpdateSession for concrete thread by
 *        {@link #getCurrent()} method. Nested session are not supported.
 *
 */
public class PinSettingUpdateSession {

	private static final ThreadLocal<PinSettingUpdateSession> CURRENT = new ThreadLocal<>();

	private final PinConfigurator pinConfigurator;
	private final ChangedPinSettingCollector pinSettingManager;
	/**
	 * The whole session is a no-op unless this plugin is running; then both fields below stay null
	 * and every public method returns early.
	 */
	private final boolean isEnabled = PinConfiguratorUtil.isPluginRunning("com.velrator.tools.mcalconfigurator");

	/**
	 * Constructor
	 *
	 * @param funcModelInfo Function Model Info
	 */
	public PinSettingUpdateSession(FuncModelInfo funcModelInfo) {
		pinConfigurator = isEnabled ? PinConfigurator.getInstance(funcModelInfo) : null;
		pinSettingManager = isEnabled ? new ChangedPinSettingCollector(funcModelInfo) : null;
	}

	/**
	 * Register changed item in current session
	 *
	 * @param configuration changed function configuration item.
	 * @param comboItem     changed combo box item.
	 */
	public void addChangedPinSetting(FuncConfiguration configuration, FuncComboItem comboItem) {
		if (!isEnabled) {
			return;
		}
		pinSettingManager.addChangedPinSetting(configuration, comboItem);
	}

	/**
	 * Begin a new session. Nested session are not supported. Changes
	 * belongs to current session <u> must</u> be registered by
	 * {@link #addChangedPinSetting} method, followed by commit.
	 *
	 */
	public void begin() {
		if (!isEnabled) {
			return;
		}
		pinSettingManager.beginSession();
		// The session is attached only after its collector has begun, so getCurrent() never
		// returns a session whose collector has not started. A second begin() on this thread
		// replaces the attached session.
		CURRENT.set(this);
	}

	/**
	 * Commit all changes from pin setting manager
	 *
	 */
	public void commit() {
		if (!isEnabled) {
			return;
		}
		// Changed settings come first and the final settings of the selected pin config are
		// appended; duplicates between the two are kept.
		final Collection<IAltInfo> changedSettings = pinSettingManager.getChangedSettings();
		final PinConfigurationSetting pinConfigSetting = pinConfigurator.getModelWrapper()
				.getPinConfigSet();

		final PinConfig pinConfig = pinConfigSetting.getPinConfig(pinConfigSetting.getSelectedPinConfig().getName());
		final Collection<IAltInfo> finalSettings = pinSettingManager.collectFinalPinSettings(pinConfig);

		final List<IAltInfo> allSettings = new LinkedList<>(changedSettings);
		allSettings.addAll(finalSettings);

		// Listeners get one notification for the whole session, and none when nothing changed.
		if (!allSettings.isEmpty()) {
			pinConfigurator.notifySettingChanged(allSettings);
		}

		pinSettingManager.endSession();
		// The thread binding is cleared only here, so a session that begins but never commits
		// stays attached to its thread.
		CURRENT.remove();
	}

	/**
	 * @return current {@link PinSettingUpdateSession} attached to current thread, or {@code null}.
	 */
	public static PinSettingUpdateSession getCurrent() {
		// Null when disabled, before begin(), or after commit() on this thread.
		return CURRENT.get();
	}

}
