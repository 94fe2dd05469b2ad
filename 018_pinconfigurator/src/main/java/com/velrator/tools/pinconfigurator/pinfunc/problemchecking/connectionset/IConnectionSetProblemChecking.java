package com.velrator.tools.pinconfigurator.pinfunc.problemchecking.connectionset;

import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConnectionSet;

/**
 * Implementations come per operator from ConnectionCheckingFactory. Each check adds pin problems
 * to item settings in pinCfg and registers those items as affected by the connection set. The
 * configuration variants do nothing for GTE_0 and XOR. The loading variants repeat the user-change
 * check for GTE_0 and XOR, and for AND only flag the NONE item.
 */
public interface IConnectionSetProblemChecking {

	/**
	 * Check the problem of connection set when user modify a combo item List of problem items is saved to pinCfg
	 *
	 * @param comboItem The combo item which is modified
	 * @param connectionSet The connection set of modified combo item
	 * @param pinCfg
	 */
	void checkConnectionSetProblem(FuncComboItem comboItem, FuncConnectionSet connectionSet, PinConfig pinCfg);

	/**
	 * Check the problem of connection set when loading List of problem items is saved to pinCfg
	 *
	 * @param comboItem The combo item which is modified
	 * @param connectionSet The connection set of modified combo item
	 * @param pinCfg
	 */
	void checkConnectionSetProblemForLoading(FuncComboItem comboItem, FuncConnectionSet connectionSet, PinConfig pinCfg);

	/**
	 * Check the problem of connection set when user modify a pin group
	 *
	 * @param configuration
	 *            The pin group which is modified
	 * @param connectionSet
	 *            The connection set of modified pin group
	 * @param pinCfg
	 */
	void checkConnectionSetProblem(FuncConfiguration configuration, FuncConnectionSet connectionSet, PinConfig pinCfg);

	/**
	 * Check the problem of connection set when loading
	 *
	 * @param configuration
	 *            The pin group which is modified
	 * @param connectionSet
	 *            The connection set of pin group
	 * @param funcConfigSetting
	 */
	void checkConnectionSetProblemForLoading(FuncConfiguration configuration, FuncConnectionSet connectionSet, PinConfig funcConfigSetting);

}
