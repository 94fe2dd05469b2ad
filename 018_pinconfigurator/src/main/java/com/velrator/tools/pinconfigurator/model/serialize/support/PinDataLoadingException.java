/*
 * Checked exception for pin data loading, with constructors taking a message, a cause, or both,
 * each passed straight to Exception.
 */
package com.velrator.tools.pinconfigurator.model.serialize.support;

public class PinDataLoadingException extends Exception {

    private static final long serialVersionUID = 1522127740918035726L;

    public PinDataLoadingException(String msg) {
        super(msg);
    }

    public PinDataLoadingException(Throwable cause) {
        super(cause);
    }

    public PinDataLoadingException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
