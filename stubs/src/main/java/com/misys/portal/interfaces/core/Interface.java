package com.misys.portal.interfaces.core;

import com.misys.portal.core.util.JetspeedResources;
import com.misys.portal.interfaces.core.event.AbstractObjectProducer;
import com.misys.portal.interfaces.core.event.ObjectConsumer;

import java.util.List;

/**
 * Stand-in for the portal host: a named interface. run hands the list to the component that the
 * configuration names for this interface and the back office in list[0]
 * (interfaces.&lt;name&gt;.&lt;back office&gt; = class), sharing this interface's environment with it.
 */
public class Interface {

	private final String name;
	private final Environment environment = new Environment();
	private boolean asynchronous;

	public Interface(String name) {
		this.name = name;
	}

	public void setAsynchronous(boolean asynchronous) {
		this.asynchronous = asynchronous;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public void run(List<Object> message) throws InterfaceException {
		String className = JetspeedResources.getString("interfaces." + name + "." + message.get(0));
		final ObjectConsumer component;
		try {
			component = (ObjectConsumer) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new InterfaceException("No component for " + name + " and " + message.get(0), e);
		}
		if (component instanceof AbstractObjectProducer) {
			((AbstractObjectProducer) component).setEnvironment(environment);
		}
		if (!asynchronous) {
			component.handle(message);
			return;
		}
		new Thread(() -> {
			try {
				component.handle(message);
			} catch (InterfaceException e) {
				environment.setEntry("error", e);
			}
		}, name).start();
	}
}
