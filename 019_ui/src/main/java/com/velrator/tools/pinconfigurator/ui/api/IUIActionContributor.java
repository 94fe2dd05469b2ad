/*
 * Contract for extensions that add items to an SWT context menu. The contributor receives the menu
 * and a context map keyed by the CONTEXT_KEY constants, while the DATA_KEY constants name further
 * string keys for enablement and action data.
 */
package com.velrator.tools.pinconfigurator.ui.api;

import java.util.Map;

import org.eclipse.swt.widgets.Menu;

@FunctionalInterface
public interface IUIActionContributor {

    public static final String EXTENSION_POINT_ID =
        "com.velrator.tools.pinconfigurator.ui.uiActionContributors";

    public static final String CONTEXT_KEY_PIN_ID =
        "com.velrator.tools.pinconfigurator.ui.uiActionContributors.pinId";

    public static final String CONTEXT_KEY_EDITOR =
        "com.velrator.tools.pinconfigurator.ui.uiActionContributors.editor";

    public static final String DATA_KEY_ENABLEMENT =
        "com.velrator.tools.pinconfigurator.ui.uiActionContributors.enablement";

    public static final String DATA_KEY_ACTION =
        "com.velrator.tools.pinconfigurator.ui.uiActionContributors.action";

    void contributeToMenu(Menu menu, Map<String, Object> context);
}
