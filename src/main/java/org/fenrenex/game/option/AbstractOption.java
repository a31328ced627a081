/*
 * Base for named options that keep change listeners in a Broadcaster. Subclasses call fireChanged
 * after their value changes, and it calls onChanged on the Broadcaster's OptionListener proxy.
 */
package org.fenrenex.game.option;

import org.fenrenex.broadcast.Broadcaster;
import org.fenrenex.broadcast.Registration;

public abstract class AbstractOption implements Named {
	private final String key;

	private final Broadcaster<OptionListener> listeners;

	private final String name;

	public AbstractOption(String key, String name) {
		this.key = key;
		this.name = name;
		this.listeners = new Broadcaster<>(OptionListener.class);
	}

	public Registration addListener(OptionListener listener) {
		return listeners.register(listener);
	}

	public void fireChanged() {
		listeners.getProxy().onChanged();
	}

	@Override
	public String getName() {
		return name;
	}
}
