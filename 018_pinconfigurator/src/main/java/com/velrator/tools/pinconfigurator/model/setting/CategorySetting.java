/*
 * Fixed set of pin categories, each printed through toString as its display label, so
 * NOT_ASSIGNED_PIN prints "NOT ASSIGNED".
 */
package com.velrator.tools.pinconfigurator.model.setting;

public enum CategorySetting {
	SYSTEM_PIN("SYSTEM"),
	TIMER_PIN("TIMER"),
	CONNECTIVITY_PIN("CONNECTIVITY"),
	ANALOG_PIN("ANALOG"),
	PORT_PIN("PORT"),
	GRAPHICS_PIN("GRAPHICS"),
	AUDIO_PIN("AUDIO"),
	OTHERS_PIN("OTHERS"),
	NOT_ASSIGNED_PIN("NOT ASSIGNED");

	private String value;


	CategorySetting(String value){
		this.value = value;
	}

	@Override
	public String toString(){
		return value;
	}
}
