// Stand-in for the portal host; the class comment says what it does.
package com.misys.portal.treasury.dao;

import com.misys.portal.product.util.builder.ProductFactory;
import com.misys.portal.services.db.PoolBrokerService;
import com.misys.portal.treasury.exceptions.TreasuryTechnicalException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the portal host: questions on a deal's transactions in the portal database. The
 * table follows from the reference id, whose first two letters are the product code.
 */
public class TreasuryDAORepository {

	/** A transaction of the deal waits for an action (action required, not yet processed). */
	public static boolean hasActionRequiredPending(String refId) throws TreasuryTechnicalException {
		return exists(refId, "ACTION_REQ_CODE IS NOT NULL AND TNX_STAT_CODE <> '04'");
	}

	public static boolean hasActionRequiredPendingForTDTRTD(String refId) throws TreasuryTechnicalException {
		return exists(refId, "ACTION_REQ_CODE IS NOT NULL AND TNX_STAT_CODE <> '04' AND SUB_PRODUCT_CODE = 'TRTD'");
	}

	public static boolean hasZeroAmount(String refId) throws TreasuryTechnicalException {
		return exists(refId, "TNX_AMT = 0");
	}

	private static boolean exists(String refId, String condition) throws TreasuryTechnicalException {
		String sql = "SELECT COUNT(*) FROM " + ProductFactory.getTransactionTableName(refId.substring(0, 2))
				+ " WHERE REF_ID = ? AND " + condition;
		try (Connection connection = PoolBrokerService.getConnection();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, refId);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			throw new TreasuryTechnicalException(TreasuryTechnicalException.ERROR_CODE.TREASURY_TECHNICAL_ERROR, e);
		}
	}
}
