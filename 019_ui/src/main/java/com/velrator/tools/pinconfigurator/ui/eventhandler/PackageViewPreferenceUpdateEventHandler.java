/*
 * Re-applies preference-driven styling to the package view of every pin configurator instance
 * whenever a preference-update event arrives. For each instance it finds the package view wrapper
 * and its view model, refreshes each pin model, and then refreshes the package-wide coloring for
 * BGA packages. Instances with no package view or no view model yet are skipped.
 */
package com.velrator.tools.pinconfigurator.ui.eventhandler;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.IPinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.pinmodel.AbstractPackagePinModel;
import com.velrator.tools.pinconfigurator.ui.view.top.PackageViewWrapper;
import com.velrator.tools.pinconfigurator.ui.viewmodel.PackageViewModel;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Definition of the Event Handler of the package view when preference setting
 * overwritten.
 *
 */
@Component(property = { "event.topics=pinconfigurator/onpreferenceupdate" })
public class PackageViewPreferenceUpdateEventHandler implements EventHandler {

    /**
     * Default constructor.
     */
    public PackageViewPreferenceUpdateEventHandler() {
        // Default constructor will be called by OSGi.
    }

    @Override
    public void handleEvent(Event event) {
        // The event's properties are never read; every instance is visited on each event.
        PinConfigurator.getAllInstances().forEach(pincfg -> {
            PackageViewWrapper pkgViewWrapper = null;

            IPinConfiguratorUI uiInstance = pincfg.getUIInstance();
            // A null UI or another UI implementation fails this check, so the wrapper stays null
            // and the instance is skipped.
            if (uiInstance instanceof PinConfiguratorUI) {
                PinConfiguratorUI ui = (PinConfiguratorUI) uiInstance;
                pkgViewWrapper = ui.getPackageViewWrapper();
            }

            // The return only leaves the lambda for this instance, so forEach goes on to the next
            // one.
            if (pkgViewWrapper == null) {
                // The instance has been disposed.
                return;
            }

            PackageViewModel viewModel = pkgViewWrapper.getPackageViewModel();
            if (viewModel == null) {
                // The viewModel hasn't been initialized
                return;
            }

            // Each pin model gets all three updates, so highlight, pin color and category color
            // all follow the new preferences.
            for (AbstractPackagePinModel packagePinModel : viewModel.getPinModelMap().values()) {
                // update pin model
                packagePinModel.updatePinHighted();
                packagePinModel.updatePinColor();
                packagePinModel.updatePinCategoryColor();
            }

            // BGA packages also need updateHugePkgColor on top of the per-pin updates.
            if (pkgViewWrapper.isBgaPkg()) {
                pkgViewWrapper.updateHugePkgColor();
            }
        });

    }
}
