package com.misys.portal.core.daemon;

/** Stand-in for the portal host: a task that the portal runs on a schedule. */
public interface Daemon extends Runnable {

	DaemonConfig getDaemonConfig();

	DaemonEntry getDaemonEntry();

	String getMessage();

	int getResult();

	int getStatus();

	void init(DaemonConfig config, DaemonEntry entry);

	void setResult(int result);

	void setStatus(int status);
}
