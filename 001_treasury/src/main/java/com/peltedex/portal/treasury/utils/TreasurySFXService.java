package com.peltedex.portal.treasury.utils;

import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.product.util.TransactionProductFile;

import org.apache.turbine.services.Service;
import org.apache.turbine.util.RunData;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turbine service contract for the treasury requests: the back office to use, the interface that
 * hands a request to it, and the request values and extended properties sent to SeamlessFX.
 */
public interface TreasurySFXService extends Service {

	public String getFormattedCustomerReference(TransactionProductFile theFile);

	public String getFormattedCustomerReference(RunData data);

	public String getCurCodeBasedOnProductCode(RunData data, String productCode);

	public String getCounterCodeBasedOnProductCode(RunData data, String productCode, String sub_product_code);

	public String getCurrencyBasedOnProductCode(RunData data, String productCode, String sub_product_code);

	public String getOrderQuantityBasedOnProductCode(RunData data, String productCode);

	public String[] getBackOfficeConfig(String operation, String productCode, String subProductCode) throws GTPException;

	public Object runInterface(String interfaceName, RunData data, Object object, String[] boDetails);

	public String getAccountTypeDesc(String acctNo);

	public String getSettlementField(RunData data, String accountNo);

	public JSONObject prepareExtendedProperties(String key, String value);

	public void prepareExtendedPropsBeneficiary(RunData data, JSONArray extendArray);

	public void prepareBankInstDetailsExtendProps(RunData data, JSONArray extendArray);

}
