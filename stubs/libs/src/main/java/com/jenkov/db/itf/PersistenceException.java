// Stand-in for Butterfly Persistence (com.jenkov.db): a failed database operation.
package com.jenkov.db.itf;

public class PersistenceException extends Exception {
	private static final long serialVersionUID = 1L;

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
