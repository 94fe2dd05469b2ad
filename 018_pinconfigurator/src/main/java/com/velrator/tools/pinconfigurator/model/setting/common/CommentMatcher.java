/*
 * Marks a setting, property or raw id as a comment when its id ends in "comment",
 * case-sensitively, so "pin_comment" and "comment" both match.
 */
package com.velrator.tools.pinconfigurator.model.setting.common;

import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;

public  class CommentMatcher {

	private CommentMatcher() {

	}

	public static boolean matches(FuncPropertySetting setting) {
		return matches(setting.getId());
	}

	public static boolean matches(FuncProperty property) {
		return matches(property.getId());
	}

	public static boolean matches(String id) {

		return id.endsWith("comment");
	}
}
