package com.velrator.tools.pinconfigurator.util;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * OperationDelegate is an wrapper class to encapsulate customization activities
 * It delegates the request to an instance of customizer in case if it is
 * registered. Otherwise, acts accordingly by itself
 */
public class OperationDelegate {

	/**
	 * Static and unsynchronized, so a single factory serves every caller.
	 */
	private static Supplier<OperationDelegate> factory;

	/**
	 * The default methods just invoke their argument; an instance from the factory can override
	 * them.
	 */
	public <T> T get(Supplier<T> supplier) {
		return supplier.get();
	}

	public <T> void consume(Consumer<T> action, T t) {
		action.accept(t);
	}

	public <T> T execute(UnaryOperator<T> operation, T t) {
		return operation.apply(t);
	}

	public <T, R> R execute(Function<T, R> function, T t) {
		return function.apply(t);
	}

	public void run(Runnable runnable) {
		runnable.run();
	}

	/**
	 * Runs the runnable in the caller's thread; a UI delegate runs it on the UI thread and waits.
	 */
	public void syncExec(Runnable runnable) {
		runnable.run();
	}

	/**
	 * Runs the runnable in the caller's thread; a UI delegate runs it later on the UI thread.
	 */
	public void asyncExec(Runnable runnable) {
		runnable.run();
	}

	public <T> boolean evaluate(Predicate<T> predicate, T t) {
		return predicate.test(t);
	}

	public static OperationDelegate createInstance() {
		// Without a factory, each call returns a new plain instance.
		return factory == null ? new OperationDelegate() : factory.get();
	}

	public static void setFactory(Supplier<OperationDelegate> factory) {
		OperationDelegate.factory = factory;
	}

	/**
	 * Later createInstance calls go back to the default behavior.
	 */
	public static void removeFactory() {
		OperationDelegate.factory = null;
	}

}
