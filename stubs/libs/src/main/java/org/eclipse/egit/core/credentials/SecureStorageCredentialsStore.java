/*
 * Stand-in for EGit's credentials store service: keeps git credentials per repository URI in
 * Equinox secure storage (node GIT/<uri>), the password encrypted.
 */
package org.eclipse.egit.core.credentials;

import java.io.IOException;

import org.eclipse.equinox.security.storage.EncodingUtils;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jgit.transport.URIish;
import org.osgi.service.component.annotations.Component;

@Component(service = CredentialsStore.class)
public class SecureStorageCredentialsStore implements CredentialsStore {

	private static ISecurePreferences node(URIish uri) {
		return SecurePreferencesFactory.getDefault().node("GIT").node(EncodingUtils.encodeSlashes(uri.toString()));
	}

	@Override
	public void putCredentials(URIish uri, UserPasswordCredentials credentials) throws StorageException, IOException {
		ISecurePreferences node = node(uri);
		node.put("user", credentials.getUser(), false);
		node.put("password", credentials.getPassword(), true);
		node.flush();
	}

	@Override
	public void clearCredentials(URIish uri) throws IOException {
		ISecurePreferences node = node(uri);
		ISecurePreferences parent = node.parent();
		node.removeNode();
		parent.flush();
	}
}
