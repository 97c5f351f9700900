package com.misys.portal.common.services;

import com.misys.portal.cash.beans.CashProductBean;

import org.apache.turbine.util.RunData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for the portal host: the audit trail, recorded to the log. */
public class Audit {

	private static final Logger LOG = LoggerFactory.getLogger(Audit.class);

	public static void audit(RunData data, String status) {
		LOG.info("Audit {} for {}: {}", data.getParameters().getString("operation"), data.getUser(), status);
	}

	public static void updateContext(RunData data, CashProductBean bean) {
		updateContext(data, bean, null);
	}

	public static void updateContext(RunData data, CashProductBean bean, String status) {
		LOG.info("Audit context {} {}", bean == null ? null : bean.toJSON(), status == null ? "" : status);
	}

	public static void saveContext(RunData data) {
		LOG.info("Audit context saved");
	}
}
