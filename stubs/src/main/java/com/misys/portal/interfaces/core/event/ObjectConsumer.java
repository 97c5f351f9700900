package com.misys.portal.interfaces.core.event;

import com.misys.portal.interfaces.core.InterfaceException;

/** Stand-in for the portal host: a component that an interface hands its message to. */
public interface ObjectConsumer {

	void handle(Object object) throws InterfaceException;
}
