/*
 * Translates the model's pin direction, package type, mark location and lock type enums into
 * separate API-side enums through static factory methods on nested mapper enums. Each mapper falls
 * back to a default constant for any unmatched input.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.model.info.MarkLocation;
import com.velrator.tools.pinconfigurator.model.info.PackageType;
import com.velrator.tools.pinconfigurator.model.info.PinDir;
import com.velrator.tools.pinconfigurator.util.EnumLockType;

public class EnumMapper {

	private EnumMapper() {
		// Prevent instantiation
	}

	public enum PinDirMapper {
		NONE, I, O, IO;

		/**
		 * Any direction other than I, O or IO maps to NONE; a null argument throws
		 * NullPointerException from the switch.
		 */
		public static PinDirMapper fromPinDir(PinDir direction) {
			switch (direction) {
				case I:	return I;
				case O: return O;
				case IO:return IO;
				default: return NONE;
			}
		}
	}

	public enum PackageTypeMapper {
		QFP, BGA, QFN_CUSTOM;

		/**
		 * Matches by comparing value() results rather than constants; every other package type
		 * becomes QFP.
		 */
		public static PackageTypeMapper fromPackageType(PackageType packageType) {
			if (PackageType.BGA.value() == packageType.value()) {
				return BGA;
			}
			if (PackageType.QFN_CUSTOM.value() == packageType.value()) {
				return QFN_CUSTOM;
			}
			return QFP;
		}
	}

	public enum MarkLocationMapper {
		TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT;

		public static  MarkLocationMapper fromMarkLocation(MarkLocation location) {
			switch (location) {
				case BOTTOM_LEFT:	return BOTTOM_LEFT;
				case TOP_RIGHT:		return TOP_RIGHT;
				case BOTTOM_RIGHT:	return BOTTOM_RIGHT;
				default:			return TOP_LEFT;
			}
		}
	}

	public enum EnumLockTypeMapper {
		NOLOCK, CUSTOM, SECURE;

		/**
		 * Any lock type besides CUSTOM and SECURE maps to NOLOCK.
		 */
		public static EnumLockTypeMapper fromEnumLockType(EnumLockType lockType) {
			switch (lockType) {
				case CUSTOM: return CUSTOM;
				case SECURE: return SECURE;
				default: return NOLOCK;
			}
		}
	}
}
