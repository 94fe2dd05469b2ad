// Stand-in for EGit's org.eclipse.egit.core.credentials.CredentialsStore: the OSGi service keeping git credentials.
package org.eclipse.egit.core.credentials;

import java.io.IOException;

import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jgit.transport.URIish;

public interface CredentialsStore {

	void putCredentials(URIish uri, UserPasswordCredentials credentials) throws StorageException, IOException;

	void clearCredentials(URIish uri) throws IOException;
}
