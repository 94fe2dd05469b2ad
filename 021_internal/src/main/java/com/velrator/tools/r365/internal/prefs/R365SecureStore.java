/*
 * Persists the OAuth token pair as JSON and a newline-joined list of repository URIs under one
 * node of the default Equinox secure preferences, encrypting each value. Every operation fetches
 * the node afresh and does nothing, or returns null or an empty list, when no node is available.
 * Writes are flushed straight away, and read or write failures are logged rather than thrown,
 * except that adding a URI passes a StorageException on.
 */
package com.velrator.tools.r365.internal.prefs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velrator.tools.r365.internal.model.TokenPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILog;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Keeps the global token pair and the repository URIs given git credentials in Equinox secure
 * storage, encrypted.
 */
public class R365SecureStore {

	private static final String NODE = "com.velrator.tools.r365"; //$NON-NLS-1$
	private static final String KEY_TOKEN_PAIR = "tokenPair"; //$NON-NLS-1$
	private static final String KEY_EGIT_CREDENTIAL_URIS = "egitCredentialUris"; //$NON-NLS-1$
	private static final String URI_SEPARATOR = "\n"; //$NON-NLS-1$

	private static R365SecureStore instance;

	private final ObjectMapper objectMapper = new ObjectMapper();

	private R365SecureStore() {
	}

	/**
	 * The single instance is created lazily; synchronized so that concurrent first calls still
	 * create only one.
	 */
	public static synchronized R365SecureStore getInstance() {
		if (instance == null) {
			instance = new R365SecureStore();
		}
		return instance;
	}

	/**
	 * @return the node, or null where there is no secure storage (outside a running platform)
	 */
	private ISecurePreferences getNode() {
		// Any RuntimeException from the factory or from the node lookup is swallowed and reported
		// as no storage.
		try {
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			return root == null ? null : root.node(NODE);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * @return the stored pair, or null when none is stored or it cannot be read
	 */
	public TokenPair getTokenPair() {
		if (getNode() == null) {
			return null;
		}
		try {
			String json = getNode().get(KEY_TOKEN_PAIR, null);
			// A stored value that does not parse as a TokenPair lands in the IOException branch
			// and yields null.
			return json == null ? null : objectMapper.readValue(json, TokenPair.class);
		} catch (StorageException | IOException e) {
			ILog.of(getClass()).error("Failed to read the Velrator 365 token pair", e); //$NON-NLS-1$
			return null;
		}
	}

	public void storeTokenPair(TokenPair tokenPair) {
		if (getNode() == null) {
			return;
		}
		try {
			// The true flag asks secure storage to encrypt the JSON.
			getNode().put(KEY_TOKEN_PAIR, objectMapper.writeValueAsString(tokenPair), true);
			flush();
		} catch (StorageException | IOException e) {
			ILog.of(getClass()).error("Failed to store the Velrator 365 token pair", e); //$NON-NLS-1$
		}
	}

	public void clearTokenPair() {
		if (getNode() == null) {
			return;
		}
		getNode().remove(KEY_TOKEN_PAIR);
		flush();
	}

	/**
	 * Adds a repository URI to the recorded ones (once).
	 */
	public void storeEgitCredentialUris(String uri) throws StorageException {
		// Reads the current list first so the new URI is appended; with a and b stored, adding c
		// writes all three joined by newlines, while adding b again writes nothing.
		List<String> uris = getEgitCredentialUris();
		if (getNode() != null && !uris.contains(uri)) {
			uris.add(uri);
			getNode().put(KEY_EGIT_CREDENTIAL_URIS, String.join(URI_SEPARATOR, uris), true);
			flush();
		}
	}

	/**
	 * @return a modifiable list of the recorded repository URIs, empty when none or unreadable
	 */
	public List<String> getEgitCredentialUris() {
		List<String> uris = new ArrayList<>();
		if (getNode() == null) {
			return uris;
		}
		try {
			String value = getNode().get(KEY_EGIT_CREDENTIAL_URIS, null);
			if (value != null && !value.isEmpty()) {
				// Copied into the ArrayList so callers, including storeEgitCredentialUris, can add
				// to the result.
				uris.addAll(List.of(value.split(URI_SEPARATOR)));
			}
		} catch (StorageException e) {
			ILog.of(getClass()).error("Failed to read the git credential URIs", e); //$NON-NLS-1$
		}
		return uris;
	}

	public void clearEgitCredentialUris() {
		if (getNode() == null) {
			return;
		}
		getNode().remove(KEY_EGIT_CREDENTIAL_URIS);
		flush();
	}

	/**
	 * Only called right after a write or remove for which getNode() had just returned a node.
	 */
	private void flush() {
		try {
			getNode().flush();
		} catch (IOException e) {
			ILog.of(getClass()).error("Failed to save the Velrator 365 secure storage", e); //$NON-NLS-1$
		}
	}
}
