package com.velrator.tools.pinconfigurator.ui.eventhandler;

import com.velrator.tools.pinconfigurator.ui.view.top.PackageViewWrapper;
import com.velrator.tools.pinconfigurator.ui.viewmodel.PackageViewModel;

import java.util.HashSet;
import java.util.Set;

import javafx.application.Platform;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Definition of the Event Handler of the package view.
 *
 */
@Component(property = { "event.topics=pinconfigurator/onpinupdate", "event.topics=pinconfigurator/onpinhighlight" })
public class PackageViewPinUpdateEventHandler implements EventHandler {

    /**
     * Default constructor.
     */
    public PackageViewPinUpdateEventHandler() {
        // Default constructor will be called by OSGi.
    }

    // Both topics are handled the same way: each named pin is refreshed on the JavaFX thread.
    @Override
    public void handleEvent(Event event) {
        // PACKAGE_VIEW is also null when the posting instance had no PinConfiguratorUI.
        PackageViewWrapper pkgViewWrapper = (PackageViewWrapper) event
                .getProperty("PACKAGE_VIEW");

        if (pkgViewWrapper == null) {
            // The instance has been disposed.
            return;
        }

        PackageViewModel viewModel = pkgViewWrapper.getPackageViewModel();
        if (viewModel == null) {
            // The viewModel hasn't been initialized
            return;
        }

        //make a copy of the set of pins to be updated, since deliver event is asynchronized
        @SuppressWarnings("unchecked") // Cast is guaranteed by the poster of
                                       // this event.
        Set<String> pinList = new HashSet<String>((Set<String>) event.getProperty("PIN_LIST"));

        //the update is performed on UI thread
        Platform.runLater(() -> {
            if (pkgViewWrapper.isDisposed()) {
                //if the package view wrapper has been reloaded(disposed), don't perform update
                return;
            }
            // Runs over the copy taken on the delivery thread, so later changes by the poster do
            // not affect this pass.
            pinList.forEach(pinNum -> {
                if (pinNum.equals("")) {
                    // don't refresh empty pin
                    return;
                }
                viewModel.update(pinNum);

                // BGA packages also keep a pin grid model that needs the same pin update.
                if (pkgViewWrapper.isBgaPkg()) {
                    pkgViewWrapper.updatePinGridModel(pinNum);
                }
            });
        });



    }
}
