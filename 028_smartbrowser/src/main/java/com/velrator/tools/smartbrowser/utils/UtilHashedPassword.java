/*
 * Hashes a password into a printable string: a SHA-1 digest encoded in Base64. Encoding and
 * algorithm failures are both reported as CANT_HASH_PASSWORD.
 */
package com.velrator.tools.smartbrowser.utils;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

public class UtilHashedPassword {
	public static String getHashedPasword(String password) throws SBCoreException {
		String hashedPassword = null;
			

		try {
			// password must not be null: calling getBytes on null throws NullPointerException, and
			// nothing here catches it.
			String passwordUtf8 = new String(password.getBytes("UTF-8"), "UTF-8");
		
			MessageDigest md;		
			md = MessageDigest.getInstance("SHA-1");
		
			// The 20-byte SHA-1 digest Base64-encodes to 28 characters ending in one '=' pad, so
			// every result has that length.
			byte[] digest = md.digest(passwordUtf8.getBytes());
			
				
			byte[] digestBase64 = Base64.encodeBase64(digest);
			hashedPassword = new String(digestBase64, "UTF-8");		

		} catch (UnsupportedEncodingException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_HASH_PASSWORD, e);
		} catch (NoSuchAlgorithmException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_HASH_PASSWORD, e);
		}

		return hashedPassword;
	}

}
