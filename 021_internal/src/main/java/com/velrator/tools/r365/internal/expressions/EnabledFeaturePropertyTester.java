package com.velrator.tools.r365.internal.expressions;

import com.velrator.tools.r365.internal.service.R365WorkspaceManger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.ServiceCaller;

/**
 * A property tester to check if a feature is enabled.
 * <br>
 * args: Feature name<br>
 * Expected Value: None
 */
public class EnabledFeaturePropertyTester extends PropertyTester {

	/**
	 * ServiceCaller looks up the R365WorkspaceManger service on demand; when none is registered,
	 * call does nothing.
	 */
	private static final ServiceCaller<R365WorkspaceManger> wsManager = new ServiceCaller<>(EnabledFeaturePropertyTester.class, R365WorkspaceManger.class);
	
	/**
	 * @see PropertyTester#test
	 */
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// Exactly one String argument, the feature name, is required; no arguments or any other
		// shape gives false.
		if (args.length == 1 && args[0] instanceof String argStr) {
			AtomicBoolean toReturn = new AtomicBoolean();
			// If the service is missing the lambda never runs and the flag keeps its initial
			// false.
			wsManager.call(s -> toReturn.set(s.isFeatureEnabled(argStr)));
			return toReturn.get();
		}
		return false;
	}

}
