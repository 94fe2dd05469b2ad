// Stand-in for the IDE maker's user preference scope: settings shared by all workspaces of the user; kept in the
// configuration scope of the running IDE.
package com.velrator.cdt.core.preferences;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;

public final class VelratorUserScope implements IScopeContext {

	public static final IScopeContext INSTANCE = new VelratorUserScope();

	private VelratorUserScope() {
	}

	@Override
	public String getName() {
		return "user"; //$NON-NLS-1$
	}

	@Override
	public IEclipsePreferences getNode(String qualifier) {
		return ConfigurationScope.INSTANCE.getNode(qualifier);
	}

	@Override
	public IPath getLocation() {
		return ConfigurationScope.INSTANCE.getLocation();
	}
}
