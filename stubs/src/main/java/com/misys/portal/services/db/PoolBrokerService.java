package com.misys.portal.services.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.turbine.Turbine;

/** Stand-in for the portal host: connections to the portal database named by host.db.url. */
public class PoolBrokerService {

	public static Connection getConnection() throws SQLException {
		return DriverManager.getConnection(Turbine.getConfiguration().getString("host.db.url"));
	}
}
