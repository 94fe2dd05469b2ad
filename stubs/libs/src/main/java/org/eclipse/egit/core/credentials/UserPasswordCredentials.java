// Stand-in for EGit's org.eclipse.egit.core.credentials.UserPasswordCredentials: a user name and password.
package org.eclipse.egit.core.credentials;

public class UserPasswordCredentials {

	private final String user;
	private final String password;

	public UserPasswordCredentials(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
