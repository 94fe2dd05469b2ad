// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.service.DsfServiceEventHandler: marks the methods of a
// session's service event listener that receive events.
package org.eclipse.cdt.dsf.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DsfServiceEventHandler {
}
