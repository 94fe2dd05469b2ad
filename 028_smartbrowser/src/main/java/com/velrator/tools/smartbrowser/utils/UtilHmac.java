/*
 * Signs a request text with a key and returns the MAC as hex text.
 */
package com.velrator.tools.smartbrowser.utils;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 of the web API requests (the MAC is put into the URL as it is, so it is lower-case hex).
 */
public class UtilHmac {
	private static final String ALGORITHM = "HmacSHA256"; //$NON-NLS-1$

	public static String hmacsha256(String key, String message) throws SBCoreException {
		try {
			// A new Mac is made on each call, because a Mac instance holds state between init and
			// doFinal.
			Mac mac = Mac.getInstance(ALGORITHM);
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
			// Both strings are encoded as UTF-8, and HexFormat.of() writes lower-case digits with
			// no separators, which gives 64 characters for the 32-byte result.
			return HexFormat.of().formatHex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// Provider failures and key failures all come out as one CANT_CREATE_HMAC
			// SBCoreException, with the cause kept.
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_CREATE_HMAC, e);
		}
	}
}
