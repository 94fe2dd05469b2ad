/*
 * Callback interface that receives the new target MCU string through targetMcuChanged.
 */
package com.velrator.tools.smartmanual.ui.views;

public interface ITargetMcuListener {
	public void targetMcuChanged (String targetMcu);
}
