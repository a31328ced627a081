/*
 * Drives an owner object through the states of one enum in response to events of another. At
 * construction it scans the owner's class and superclasses for no-argument callbacks, found by
 * annotation or by the onEnter, onExit and onEvent name prefixes. Callers then declare
 * transitions, set the start with enterState, and fire events. Each firing runs the exit callback,
 * event callback, listener notification and enter callback, in that order.
 */
package org.fenrenex.statemachine;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.fenrenex.broadcast.Broadcaster;
import org.fenrenex.broadcast.Registration;
import org.fenrenex.reflection.ReflectionHelper;
import org.fenrenex.util.EnumUtil;

/**
 * State machine based on enums.
 */
public class StateMachine<S extends Enum<S>, E extends Enum<E>> {

	private S currentState;

	private final Object owner;

	private final Class<S> stateType;

	private final Class<E> eventType;

	private final Map<S, List<Transition2<S, E>>> transitions;

	private final Map<S, Method> enterMethods;

	private final Map<S, Method> exitMethods;
	
	private final Map<E, Method> eventMethods;

	private final Broadcaster<TransitionListener<S, E>> listeners;

	public StateMachine(Object owner, Class<S> stateType, Class<E> eventType, Class<? extends Annotation> enterAnnotation,
			Class<? extends Annotation> exitAnnotation, Class<? extends Annotation> eventAnnotation) {
		// A null owner makes the machine its own owner, so the scans below inspect this class.
		this.owner = (owner == null) ? this : owner;
		this.stateType = stateType;
		this.eventType = eventType;
		this.transitions = new HashMap<S, List<Transition2<S, E>>>();
		// These tables must exist before the collect calls below fill them.
		this.enterMethods = new EnumMap<S, Method>(stateType);
		this.exitMethods = new EnumMap<S, Method>(stateType);
		this.eventMethods = new EnumMap<E, Method>(eventType);
		collectStateMethods(this.owner.getClass(), enterAnnotation, "onEnter", enterMethods);
		collectStateMethods(this.owner.getClass(), exitAnnotation, "onExit", exitMethods);
		collectEventMethods(this.owner.getClass(), eventAnnotation, "onEvent", eventMethods);
		this.listeners = newListenerList();
	}

	/**
	 * TransitionListener.class is a raw class, so it is cast through Class<?> to reach the
	 * parameterized type that Broadcaster takes.
	 */
	private Broadcaster<TransitionListener<S, E>> newListenerList() {
		@SuppressWarnings("unchecked")
		Class<TransitionListener<S, E>> listenerClass = (Class<TransitionListener<S, E>>) (Class<?>) TransitionListener.class;
		return new Broadcaster<TransitionListener<S, E>>(listenerClass);
	}

	public Registration listen(TransitionListener<S, E> listener) {
		return listeners.register(listener);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void collectStateMethods(Class<?> clazz, Class<? extends Annotation> annotationClass, String prefix, Map<S, Method> table) {
		// An annotated method takes its key from the annotation's value member, and a repeated key
		// throws. Other methods qualify by name: under prefix onEnter, onEnterIdle maps to the
		// state named Idle and replaces any earlier entry without a check. With a null annotation
		// class, only the name rule applies.
		for (Method method : clazz.getDeclaredMethods()) {
			Annotation annotation = (annotationClass == null) ? null : method.getAnnotation(annotationClass);
			if (annotation != null) {
				Method valueMethod = null;
				try {
					valueMethod = annotation.getClass().getMethod("value");
				} catch (SecurityException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				}
				Enum state = (Enum) ReflectionHelper.invoke(valueMethod, annotation);
				if (table.get(state) != null)
					throw new RuntimeException("duplicate enter/exit method: " + method + " and " + table.get(state));
				method.setAccessible(true);
				((Map) table).put(state, method);
			} else {
				String methodName = method.getName();
				if (methodName.startsWith(prefix)) {
					String stateName = methodName.substring(prefix.length());
					S state = EnumUtil.enumValueOf(stateType, stateName);
					method.setAccessible(true);
					table.put(state, method);
				}
			}
		}
		// Superclasses are scanned after the subclass, stopping before Object, into the same
		// table.
		Class<?> superClass = clazz.getSuperclass();
		if (superClass != null && superClass != Object.class)
			collectStateMethods(superClass, annotationClass, prefix, table);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void collectEventMethods(Class<?> clazz, Class<? extends Annotation> annotationClass, String prefix, Map<E, Method> table) {
		// Same scan as collectStateMethods, keyed by event constants.
		for (Method method : clazz.getDeclaredMethods()) {
			Annotation annotation = (annotationClass == null) ? null : method.getAnnotation(annotationClass);
			if (annotation != null) {
				Method valueMethod = null;
				try {
					valueMethod = annotation.getClass().getMethod("value");
				} catch (SecurityException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				}
				Enum event = (Enum) ReflectionHelper.invoke(valueMethod, annotation);
				if (table.get(event) != null)
					throw new RuntimeException("duplicate enter/exit method: " + method + " and " + table.get(event));
				method.setAccessible(true);
				((Map) table).put(event, method);
			} else {
				String methodName = method.getName();
				if (methodName.startsWith(prefix)) {
					String eventName = methodName.substring(prefix.length());
					E event = EnumUtil.enumValueOf(eventType, eventName);
					method.setAccessible(true);
					table.put(event, method);
				}
			}
		}
		Class<?> superClass = clazz.getSuperclass();
		if (superClass != null && superClass != Object.class)
			collectEventMethods(superClass, annotationClass, prefix, table);
	}

	/**
	 * Sets the state directly: only the new state's enter callback runs, with no exit callback,
	 * event callback or listener.
	 */
	public void enterState(S startState) {
		this.currentState = startState;
		runStateMethod(startState, enterMethods);
	}

	private void runEventMethod(E event) {
		Method eventMethod = eventMethods.get(event);
		if (eventMethod != null)
			ReflectionHelper.invoke(eventMethod, owner);
	}

	private void runStateMethod(S state, Map<S, Method> methods) {
		// A state or event with no callback is skipped. Callbacks are called on the owner with no
		// arguments.
		Method stateMethod = methods.get(state);
		if (stateMethod != null)
			ReflectionHelper.invoke(stateMethod, owner);
	}

	/**
	 * Adds a transition between states
	 */
	public void addTransition(S state, E event, S newState) {
		// Each source state keeps its transitions in insertion order. fireEvent takes the first
		// whose event matches, so a later duplicate for the same state and event is never used.
		Transition2<S, E> tx = new Transition2<S, E>(event, newState);
		List<Transition2<S, E>> existing = transitions.get(state);
		if (existing == null) {
			existing = new ArrayList<Transition2<S, E>>();
			transitions.put(state, existing);
		}
		existing.add(tx);
	}

	/**
	 * Adds a transitions between several states and some other state
	 */
	public void addTransitions(EnumSet<S> fromStates, E event, S newState) {
		for (S state : fromStates)
			addTransition(state, event, newState);
	}

	public void fireEventInState(S state, E event) {
		// The event is dropped silently when the machine is in another state, whereas fireEvent
		// throws when no transition matches.
		if (currentState == state)
			fireEvent(event);
	}

	public void fireEvent(E event) {
		// Throws when the current state has no transitions listed, or when none of them matches
		// the event.
		List<Transition2<S, E>> txs = transitions.get(currentState);
		if (txs == null)
			throw new RuntimeException("No transitions for this state: " + currentState);
		for (Transition2<S, E> tx : txs) {
			if (tx.getEvent() == event) {
				S oldState = currentState;
				// Exit and event callbacks still see the old state, while listeners and the enter
				// callback see the new one. A transition back to the same state runs both exit and
				// enter.
				runStateMethod(currentState, exitMethods);
				runEventMethod(event);
				currentState = tx.getState();
				listeners.getProxy().onTransition(oldState, event, currentState);
				runStateMethod(currentState, enterMethods);
				return;
			}
		}
		throw new RuntimeException("No transitions for event " + event + " in state " + currentState);
	}

	public boolean isInState(S state) {
		return currentState == state;
	}

}
