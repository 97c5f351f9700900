package com.misys.portal.interfaces.core.event;

import com.misys.portal.interfaces.core.Environment;

/** Stand-in for the portal host: a component that publishes its results in the interface's environment. */
public abstract class AbstractObjectProducer {

	private Environment environment = new Environment();

	public Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}
}
