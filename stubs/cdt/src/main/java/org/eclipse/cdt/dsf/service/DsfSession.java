// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.service.DsfSession: a debug session of the DSF
// framework. The debugger starts and ends sessions; listeners hear of both.
package org.eclipse.cdt.dsf.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.osgi.framework.Filter;

public class DsfSession {
	public interface SessionStartedListener {
		void sessionStarted(DsfSession session);
	}

	public interface SessionEndedListener {
		void sessionEnded(DsfSession session);
	}

	private static final AtomicInteger NEXT_ID = new AtomicInteger();
	private static final Map<String, DsfSession> SESSIONS = new ConcurrentHashMap<>();
	private static final List<SessionStartedListener> STARTED = new CopyOnWriteArrayList<>();
	private static final List<SessionEndedListener> ENDED = new CopyOnWriteArrayList<>();

	private final String id;
	private final DsfExecutor executor;
	private final Map<Class<?>, Object> adapters = new ConcurrentHashMap<>();
	private final List<Object> serviceListeners = new CopyOnWriteArrayList<>();

	private DsfSession(DsfExecutor executor, String id) {
		this.executor = executor;
		this.id = id;
	}

	public static DsfSession startSession(DsfExecutor executor, String ownerId) {
		// ownerId is ignored here, while CDT keeps it as the session's owner id.
		DsfSession session = new DsfSession(executor, Integer.toString(NEXT_ID.getAndIncrement()));
		SESSIONS.put(session.id, session);
		STARTED.forEach(l -> l.sessionStarted(session));
		return session;
	}

	public static void endSession(DsfSession session) {
		if (SESSIONS.remove(session.id) != null) {
			ENDED.forEach(l -> l.sessionEnded(session));
		}
	}

	public static DsfSession getSession(String sessionId) {
		return sessionId == null ? null : SESSIONS.get(sessionId);
	}

	public static DsfSession[] getActiveSessions() {
		return SESSIONS.values().toArray(new DsfSession[0]);
	}

	public static void addSessionStartedListener(SessionStartedListener listener) {
		STARTED.add(listener);
	}

	public static void removeSessionStartedListener(SessionStartedListener listener) {
		STARTED.remove(listener);
	}

	public static void addSessionEndedListener(SessionEndedListener listener) {
		ENDED.add(listener);
	}

	public static void removeSessionEndedListener(SessionEndedListener listener) {
		ENDED.remove(listener);
	}

	public String getId() {
		return id;
	}

	public DsfExecutor getExecutor() {
		return executor;
	}

	/** The debugger registers the session's model adapters, e.g. its ILaunch. */
	public void registerModelAdapter(Class<?> adapterType, Object adapter) {
		adapters.put(adapterType, adapter);
	}

	public Object getModelAdapter(Class<?> adapterType) {
		return adapters.get(adapterType);
	}

	/** A listener whose @DsfServiceEventHandler methods receive the session's service events. */
	public void addServiceEventListener(Object listener, Filter filter) {
		// The filter is ignored here, so this listener hears every event of the session, while CDT
		// hands it only events whose service properties match the filter.
		serviceListeners.add(listener);
	}

	public void removeServiceEventListener(Object listener) {
		serviceListeners.remove(listener);
	}

	/** Hands a service's event, on the executor, to each listener method that takes its type. */
	public void dispatchEvent(Object event, Dictionary<?, ?> serviceProperties) {
		for (Object listener : serviceListeners) {
			for (Method m : listener.getClass().getMethods()) {
				if (m.isAnnotationPresent(DsfServiceEventHandler.class) && m.getParameterCount() == 1
						&& m.getParameterTypes()[0].isInstance(event)) {
					executor.execute(() -> {
						try {
							m.invoke(listener, event);
						} catch (IllegalAccessException | InvocationTargetException e) {
							// a failing listener does not stop the others
						}
					});
				}
			}
		}
	}
}
