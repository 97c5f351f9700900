package com.misys.portal.core.daemon;

/** Stand-in for the portal host: the daemon scheduler's settings. */
public class DaemonConfig {
}
