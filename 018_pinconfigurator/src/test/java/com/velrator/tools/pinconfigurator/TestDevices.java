/*
 * Turns a device file name under /devices on the test class path into a File for tests to parse.
 */
package com.velrator.tools.pinconfigurator;

import java.io.File;
import java.net.URISyntaxException;

/** The pin mappings of stubs/pinhost/data, copied to the test class path. */
final class TestDevices {
    private TestDevices() {
    }

    static File file(String name) {
        try {
            // A name not on the class path makes getResource return null, so toURI then throws a
            // NullPointerException.
            return new File(TestDevices.class.getResource("/devices/" + name).toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
