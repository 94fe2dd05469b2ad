/*
 * Opens an authorization address in the workbench's external browser for non-UI code and reports
 * success as a boolean. It is published as a single shared OSGi service instance.
 */
package com.velrator.tools.r365.internal.ui.delegation;

import com.velrator.tools.r365.internal.delegation.IR365AuthenticationUiService;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.ILog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ServiceScope;

@Component(service = IR365AuthenticationUiService.class, scope = ServiceScope.SINGLETON)
public class R365AuthenticationUiService implements IR365AuthenticationUiService {

    @Override
    public boolean openAuthorizationUrl(String authorizationUrl) {
        // A one-element array lets the UI-thread lambda hand back its result, since a lambda
        // cannot assign a local variable.
        boolean[] result = new boolean[1];
        // syncExec blocks until the lambda finishes on the UI thread, so result[0] is set before
        // it is read below.
        Display.getDefault().syncExec(() -> {
            try {
                var browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
                var browser = browserSupport.getExternalBrowser();
                browser.openURL(new URI(authorizationUrl).toURL());
                result[0] = true;
            } catch (MalformedURLException | PartInitException | URISyntaxException e) {
                ILog.get().error("Error opening authorization URL", e); // NOSONAR
                result[0] = false;
            }
        });
        return result[0];
    }

}
