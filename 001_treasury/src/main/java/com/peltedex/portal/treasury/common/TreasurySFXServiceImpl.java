/*
 * Connects the portal's FX, term deposit and fund transfer transactions to the treasury back
 * office, and is registered as a Turbine service whose configuration init loads once. Back-office
 * routing comes from getBackOfficeConfig, which reads one P343 parameter row keyed by product, sub
 * product and operation. setBODetailsForSameCurrency can replace that choice for same-currency FT
 * requests, and runInterface hands the chosen pair to a named interface. Quote responses from that
 * interface or from the FX and TD processing services are copied back onto transaction files by
 * acceptQuote, split and takedown. Those three share the additional-field extraction and the
 * standing-instruction cross reference. The remaining methods build "branch/back-office" customer
 * references, handle the C027 branch reference code table, and assemble key/value JSON arrays from
 * request parameters or the transaction XML.
 */
package com.peltedex.portal.treasury.common;

import com.peltedex.portal.treasury.utils.TreasurySFXService;
import com.peltedex.portal.treasury.utils.TreasurySFXUtils;
import com.misys.portal.cash.beans.CashProductBean;
import com.misys.portal.cash.beans.FTDataBean;
import com.misys.portal.cash.beans.Quote;
import com.misys.portal.cash.beans.QuoteDeposit;
import com.misys.portal.cash.product.ab.common.Account;
import com.misys.portal.cash.product.common.AbstractForeignExchange;
import com.misys.portal.cash.product.fx.common.ForeignExchange;
import com.misys.portal.cash.product.fx.common.ForeignExchangeFile;
import com.misys.portal.cash.product.td.common.TermDeposit;
import com.misys.portal.cash.product.td.common.TermDepositFile;
import com.misys.portal.common.boreference.BOReferenceBrokerService;
import com.misys.portal.common.bulk.BulkObject;
import com.misys.portal.common.bulk.field.BulkField;
import com.misys.portal.common.bulk.field.BulkFieldFactory;
import com.misys.portal.common.bulk.field.DateField;
import com.misys.portal.common.bulk.field.StringField;
import com.misys.portal.common.resources.DefaultResourceProvider;
import com.misys.portal.common.security.GTPAuthorisation;
import com.misys.portal.common.tools.CodeData;
import com.misys.portal.common.tools.ListComparator;
import com.misys.portal.common.tools.ListElement;
import com.misys.portal.common.tools.ListElementSet;
import com.misys.portal.common.tools.ParameterData;
import com.misys.portal.common.tools.ParameterKey;
import com.misys.portal.common.tools.Utils;
import com.misys.portal.common.tools.XMLUtils;
import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.interfaces.core.Interface;
import com.misys.portal.interfaces.core.InterfaceException;
import com.misys.portal.interfaces.services.Interfaces;
import com.misys.portal.opics.model.util.OpicsBigDecimal;
import com.misys.portal.product.common.CrossReference;
import com.misys.portal.product.util.TransactionProductFile;
import com.misys.portal.product.util.builder.ProductFactory;
import com.misys.portal.product.util.generator.ReferenceIdGenerator;
import com.misys.portal.product.util.generator.TransactionIdGenerator;
import com.misys.portal.security.GTPUser;
import com.misys.portal.services.db.PoolBrokerService;
import com.misys.portal.treasury.exceptions.TreasuryException;
import com.misys.portal.treasury.exceptions.TreasuryTechnicalException;
import com.misys.portal.cash.product.ft.common.FundTransferFile;
import com.misys.portal.treasury.services.FX.FXProcessingService;
import com.misys.portal.treasury.services.TreasuryProcessingServiceFactory;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.apache.turbine.services.BaseService;
import org.apache.turbine.services.InitializationException;
import org.apache.turbine.services.TurbineServices;
import org.apache.turbine.util.RunData;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Methods that need a customer reference fetch the service named TreasurySFXService from
 * TurbineServices and call it, rather than calling this instance directly, so whatever
 * implementation is registered under that name is the one used.
 */
public class TreasurySFXServiceImpl extends BaseService implements TreasurySFXService {

    private static final Logger LOG = LoggerFactory.getLogger(TreasurySFXServiceImpl.class);

    /**
     * Static, so every instance shares the one configuration that init fetches from the
     * TreasurySFXService section.
     */
    static Configuration serviceConf;

    /**
     * Element names for the XML that getTreasuryBranchReferencesXML builds: one root holding one
     * branch_reference element per code entry, each with a branch_code and a branch_name child.
     */
    private static final String ELEMENT_TREASURY_BRANCH_REFERENCES = "treasury_branch_references";
	private static final String ELEMENT_BRANCH_REFERENCE = "branch_reference";
	private static final String ELEMENT_BRANCH_NAME = "branch_name";
	private static final String ELEMENT_BRANCH_CODE = "branch_code";
	
	/**
	 * Additional-field keys that extractAdditionalFieldsFromQuote turns into product fields. Keys
	 * outside this group are ignored. CTRPS is handled only in the FX overload.
	 */
	private static final String REQUEST_TYPE = "request_type";
    private static final String BRANCH = "br";
    private static final String PRODUCT_ID = "prid";
    private static final String PRODUCT_CODE = "prodcode";
    private static final String PRODUCT_TYPE = "prodtype";
    private static final String CTRPS = "ctrps";
    /**
     * Stored as the back-office transaction id when the back office returns none, so bo_tnx_id is
     * never left empty after acceptQuote or updateAcceptFileFromFTData.
     */
    private static final String ZERO = "0";
    /**
     * Names of the additional string fields that updateAcceptFileFromFTData attaches to a fund
     * transfer. TRADE_ID goes on the transaction product and the others go on the product.
     */
    private static final String REC_ID = "rec_id";
    private static final String PAYMENT_DEAL_NO = "payment_deal_no";
    private static final String XFER_DEAL_NO = "xfer_deal_no";
    private static final String FX_DEAL_NO = "fx_deal_no";
    private static final String TRADE_ID="trade_id";
    /**
     * Descriptions that getAccountTypeDesc returns in place of the account type codes "12" and
     * "07".
     */
    private static final String SETA_ACCT= "SETA";
    private static final String CALL_NOTICE_ACCT = "CN";
    /**
     * Key of the code value in the list elements returned for code table C027. It is also the
     * first sort key given to the ListComparator.
     */
    private static final String CODE_VAL_STR = "code_val";
    /**
     * An instruction indicator equal to this value, ignoring case, is left out of the bank
     * instruction properties unless an effective date is also present.
     */
    private static final String DEFAULT_INSTRUCTION = "STANDING";

    /**
     * Safe to call more than once, because the getInit guard returns before the configuration is
     * read again. setInit(true) runs only after serviceConf has been assigned.
     */
    public void init() throws InitializationException {

        if (getInit()) {
            return;
        }

        serviceConf = ((TurbineServices) TurbineServices.getInstance())
                .getConfiguration("TreasurySFXService");

        setInit(true);

    }

    /**
     * Returns true only when all three hold: the SFX application is enabled, the request is
     * cross-currency, and the P343 back office for this operation is not the default treasury back
     * office. Example: enabled, debit USD, credit EUR, DATA_1 "BO2", default "BO1" gives true.
     * Debit USD with credit usd gives false, because the comparison ignores case.
     */
    public boolean isSfxUsedasBackOfficeForRateRequest(final String operation, final String productCode,
            final String subProductCode, final String debitCcy, final String creditCcy) {
        boolean isSFXtheBOused = true;
        String backOfcCrossCcy = null;
        // If no single P343 row exists, the exception is only logged and backOfcCrossCcy stays
        // null. The configured-to-default test is then false, so a missing configuration does not
        // by itself stop SFX from being used.
        try {
            final String[] crossCcyBackOfcConfig = getBackOfficeConfig(operation, productCode, subProductCode);
            backOfcCrossCcy = crossCcyBackOfcConfig[0];
        } catch (final GTPException e) {
            LOG.error("Exception while fetching Back office configurations for fetching rates: {0}", e);
        }
        final boolean isSfxEnabled = DefaultResourceProvider.SFX_APPLICATION_ENABLED;
        final String defaultTreasuryBO = DefaultResourceProvider.DEFAULT_TREASURY_BACKOFFICE;
        final boolean isCrossCcyRequestConfigToDefault =
                DefaultResourceProvider.SFX_APPLICATION_ENABLED
                && backOfcCrossCcy != null && backOfcCrossCcy.equalsIgnoreCase(defaultTreasuryBO);
        // A missing currency on either side counts as cross-currency, so a null debit or credit
        // currency never disables SFX here.
        final boolean isCrossCcy = debitCcy == null || creditCcy == null
                || !debitCcy.equalsIgnoreCase(creditCcy);

        if (!isSfxEnabled || !isCrossCcy || isCrossCcyRequestConfigToDefault) {
            isSFXtheBOused = false;
        }
        return isSFXtheBOused;
    }


    @Override
    public String getFormattedCustomerReference(TransactionProductFile theFile) {
        String custRef = null;
        String custRefWithBranch = null;
        try {
            if ("FX".equals(theFile.getProduct_code().getValue())) {
                custRef = ((ForeignExchange) theFile.getProduct()).getApplicant_reference().getValue();
            } else if ("TD".equals(theFile.getProduct_code().getValue())) {
                custRef = ((TermDeposit)theFile.getProduct()).getApplicant_reference().getValue();
            } else {
                LOG.error("Error: Cannot get formatted  applicant reference for specified Product ");
            }
            custRef = Utils.decryptApplicantReference(custRef);
            final String custBORef = BOReferenceBrokerService.getBOTypeCustRef(custRef,
                    theFile.getProduct_code().getValue());
            final String bankAbbvName = theFile.getMain_bank().getAbbv_name().getValue();
            final String treasuryBranchReference = TreasurySFXUtils
                    .getTreasuryBranchReferenceFromBank(bankAbbvName);
            custRefWithBranch = treasuryBranchReference + "/" + custBORef;
        } catch (final GTPException e) {
            LOG.error("Error: failed to decrypt applicant reference : " + custRef, e);
        }
        return custRefWithBranch;
    }    	

    /**
     * Clears the transaction value date together with the input, control, release and back-office
     * input/release stamps of a file. Only the two control fields are checked for null first;
     * every other field is expected to exist on the file.
     */
    public void initFileValue(TransactionProductFile file){
      file.getTnx_val_date().setValue(null);
			file.getInp_dttm().setValue(null);
			file.getInp_user_id().setValue(null);
			if(file.getCtl_dttm() != null)
				file.getCtl_dttm().setValue(null);
			if(file.getCtl_user_id() != null)
				file.getCtl_user_id().setValue(null);
			file.getRelease_dttm().setValue(null);
			file.getRelease_user_id().setValue(null);
			file.getBo_inp_dttm().setValue(null);
			file.getBo_inp_user_id().setValue(null);
			file.getBo_release_dttm().setValue(null);
			file.getBo_release_user_id().setValue(null);	
    }

    /**
     * Fetches a fresh quote for the file from the FX processing service and copies rate, amounts,
     * currencies and value date onto the file. It returns true in that case. Nothing changes and
     * false is returned when the quote status is 20 or the amount equals the empty decimal value.
     * The optional father is saved whenever it is updated, but the file itself is not saved here,
     * so the caller must persist it.
     */
    public boolean updateFXFromGet(ForeignExchangeFile file, ForeignExchangeFile optionalFather) throws GTPException{
      final Quote quote = new Quote(file);
      	    	
      Quote q = ((FXProcessingService) TreasuryProcessingServiceFactory
      	.getService(TreasuryProcessingServiceFactory.SERVICETYPE.FX)).getFX(quote);
  		
  	  // Both conditions must hold: status 20 alone rejects the quote, and so does an empty amount
  	  // under any status.
  	  if( 20!= q.getStatus() && !(OpicsBigDecimal.getEmptyOpicsBigDecimal().equals(q.getAmount()))){
  	    //Rate quatation needs to be updated to the perameter copy
  	    //Also in case of takedown and instructions the main copy(deal) needs to be updated
  	    if(optionalFather != null
  	     && optionalFather.getForeignExchange().isTakedown()
  	     && file.getForeignExchange().isInstructions() ){
  	      // In the takedown-with-instructions case the transaction-level tnx_* fields receive the
  	      // quote on both file and father, leaving their base amounts as they were.
  	      file.getForeignExchange().getRate().setValue(q.getRate());
  	      file.getForeignExchange().getTnx_amt().setValue(q.getAmount());
  	      file.getForeignExchange().getTnx_cur_code().setValue(q.getCurrency());
  	      file.getForeignExchange().getTnx_counter_cur_code().setValue(q.getCounterCurrency());
  	      file.getForeignExchange().getTnx_counter_amt().setValue(q.getCounterAmount());
          file.getForeignExchange().getTnx_val_date().setValue(q.getValueDate());
  	      optionalFather.getForeignExchange().getRate().setValue(q.getRate());
  	      optionalFather.getForeignExchange().getTnx_amt().setValue(q.getAmount());
  	      optionalFather.getForeignExchange().getTnx_cur_code().setValue(q.getCurrency());
  	      optionalFather.getForeignExchange().getTnx_counter_cur_code().setValue(q.getCounterCurrency());
  	      optionalFather.getForeignExchange().getTnx_counter_amt().setValue(q.getCounterAmount());
          optionalFather.getForeignExchange().getTnx_val_date().setValue(q.getValueDate());
  	      optionalFather.save();
  	    }else{
  	      // In every other case the base amount, currency and value date fields are overwritten,
  	      // and the father receives the same values only when one was supplied.
  	      file.getForeignExchange().getRate().setValue(q.getRate());
  	      file.getForeignExchange().getAmt().setValue(q.getAmount());
  	      file.getForeignExchange().getCur_code().setValue(q.getCurrency());
  	      file.getForeignExchange().getCounter_cur_code().setValue(q.getCounterCurrency());
  	      file.getForeignExchange().getCounter_amt().setValue(q.getCounterAmount());
          file.getForeignExchange().getValue_date().setValue(q.getValueDate());
          if(optionalFather != null){
            optionalFather.getForeignExchange().getRate().setValue(q.getRate());
            optionalFather.getForeignExchange().getAmt().setValue(q.getAmount());
            optionalFather.getForeignExchange().getCur_code().setValue(q.getCurrency());
            optionalFather.getForeignExchange().getCounter_cur_code().setValue(q.getCounterCurrency());
            optionalFather.getForeignExchange().getCounter_amt().setValue(q.getCounterAmount());
            optionalFather.getForeignExchange().getValue_date().setValue(q.getValueDate());
            optionalFather.save();
          }
        }
        return true;
  	  }
      return false;
    }

    /**
     * Accepts an FX quote through the treasuryActionHandlerInterface and returns authorisation "A"
     * only when the response status is 2. Any other status, or a null response, gives "D". The
     * product code, sub product code and operation come from request parameters, and they decide
     * which back office the interface receives.
     */
    public GTPAuthorisation acceptQuote(RunData data, ForeignExchangeFile fxFile, String language) throws GTPException {
           
        String product_code = data.getParameters().getString("productcode");
    	String sub_product_code = data.getParameters().getString("subproductcode");
        String operation = data.getParameters().getString("operation");
        String[] boDetails = new String[2];
        
        // Starts from an empty Quote and fills only the trade id, formatted customer reference,
        // sub product type, rec id when present, and the two currencies taken from the file.
        final Quote quote = new Quote();
        quote.setTradeId(fxFile.getForeignExchange().getTrade_id().getValue());
        quote.setApplicantReference(((TreasurySFXService) TurbineServices.getInstance().getService("TreasurySFXService"))
                .getFormattedCustomerReference(fxFile));
        quote.setType(fxFile.getForeignExchange().getSub_product_code().getValue());
        BulkField recId = fxFile.getForeignExchange().getRec_id();
        if(recId != null) {
        	quote.setRecId(recId.getStringValue());
        }
        quote.setCounterCurrency(fxFile.getForeignExchange().getCounter_cur_code().getValue());
        quote.setCurrency(fxFile.getForeignExchange().getFx_cur_code().getValue());
        
        // The flag is returned rather than changed in place, because a Boolean argument cannot be
        // reassigned by the callee. The return value must therefore be assigned back.
        Boolean isCrossCcy = true;
        // This sets boDetails only for FT same-currency requests. For an FX file the flag stays
        // true and the P343 configuration below is always used.
        isCrossCcy = setBODetailsForSameCurrency(data, product_code, sub_product_code, boDetails, isCrossCcy);

        if (isCrossCcy) {
    		// Throws GTPException when zero or several P343 rows match. The exception leaves
    		// acceptQuote before the interface is run.
    		boDetails = getBackOfficeConfig(operation, product_code, sub_product_code);
    	}              		

        // runInterface returns null when the interface fails to initialise or run. The null checks
        // below then leave the trade id and cross references untouched and lead to "D".
        final Quote response = (Quote) runInterface("treasuryActionHandlerInterface", data,
                quote, boDetails);
        
        // The back-office reference, transaction id and amounts are read from the request quote
        // object, not from the response. They therefore only carry values if the interface fills
        // in the quote it was given.
        fxFile.getForeignExchange().getBo_ref_id().setValue(quote.getBoRefId());
        // A null or empty back-office transaction id is stored as ZERO.
        if (quote.getBoTnxId() != null && !(quote.getBoTnxId().equalsIgnoreCase(""))) {
        	fxFile.getForeignExchange().getBo_tnx_id().setValue(quote.getBoTnxId());
        } else {
        	fxFile.getForeignExchange().getBo_tnx_id().setValue(ZERO);
        }
        fxFile.getForeignExchange().getTnx_amt().setValue(quote.getAmount());
        fxFile.getForeignExchange().getTnx_counter_amt().setValue(quote.getCounterAmount());
        // The transaction value date is copied from the file's own value date, not from the quote.
        fxFile.getForeignExchange().getTnx_val_date().setValue(fxFile.getForeignExchange().getValue_date().getValue());

		// The back-office trade id replaces the portal's only when SFX is enabled and the response
		// carries the additional field "SFX" with text "ISSFX".
		if (DefaultResourceProvider.SFX_APPLICATION_ENABLED
				&& ((response != null) && (response.getAdditionalField("SFX") != null))
				&& ("ISSFX".equals((response.getAdditionalField("SFX")).toString()))) {
			fxFile.getForeignExchange().getTrade_id().setValue(response.getTradeId());
		}

      // Called before the null check below because the FX overload handles a null response itself
      // by doing nothing.
      extractAdditionalFieldsFromQuote(fxFile.getForeignExchange(), response);
      if(response != null){
        // Standing instructions set action code "80" and add a type "01" cross reference that
        // points from the file to itself, since ref_id and child_ref_id are both the file's own
        // reference. split and takedown repeat the same block.
        if (response.hasStandingInstructions()) {
          fxFile.getForeignExchange().getAction_req_code().setValue("80");
          final CrossReference crossRef = new CrossReference();
          crossRef.getBrch_code().setValue(fxFile.getForeignExchange().getBrch_code().getValue());
          crossRef.getRef_id().setValue(fxFile.getRef_id().getValue());
          crossRef.getTnx_id().setValue(fxFile.getTnx_id().getValue());
          crossRef.getProduct_code().setValue(fxFile.getProduct_code().getValue());
          crossRef.getChild_ref_id().setValue(fxFile.getRef_id().getValue());
          crossRef.getChild_product_code().setValue(fxFile.getProduct_code().getValue());
          crossRef.getType_code().setValue("01");
          fxFile.getCrossReferences().add(crossRef);
        }
        // Cross references and additional fields have already been applied at this point, so a
        // non-2 status still leaves them on the file.
        if(2 == response.getStatus()) {
          return new GTPAuthorisation(true, "A");
        }
      }
      return new GTPAuthorisation(false, "D");    	
    	
    }

    /**
     * Creates a detached StringField of the given length that is named and owned by the product.
     * The caller decides where to attach it.
     */
    public StringField buildStringField(String name, int length, String value, BulkObject owner){
			final StringField field = new StringField(length);
			field.setName(name);
			field.setOwner(owner);
			field.setValue(value);
			return field;
		  }
    
    /**
     * Accepts the quote with sub transaction type "34". The original file takes the BO transaction
     * id from the request quote and its amount from response.getAmount(). The split file takes the
     * update amount, value date and BO reference from the response. A GTPException while building
     * the split file is thrown on as a technical error; otherwise the authorisation depends on
     * status 2 alone.
     */
    public GTPAuthorisation split(ForeignExchangeFile fxFile, ForeignExchangeFile splitFile) throws
            TreasuryException {
        
        // Unlike acceptQuote, the quote is seeded from the file through the Quote(file)
        // constructor, and then the trade id, reference, type, rec id and counter currency are set
        // on top.
        final Quote quote = new Quote(fxFile);
        quote.setTradeId(fxFile.getForeignExchange().getTrade_id().getValue());
        quote.setApplicantReference(((TreasurySFXService) TurbineServices.getInstance().getService("TreasurySFXService"))
                .getFormattedCustomerReference(fxFile));
        quote.setType(fxFile.getForeignExchange().getSub_product_code().getValue());
        BulkField recId = fxFile.getForeignExchange().getRec_id();
        if(recId != null) {
        	quote.setRecId(recId.getStringValue());
        }
        quote.setCounterCurrency(fxFile.getForeignExchange().getCounter_cur_code().getValue());
        quote.setSubTnxTypeCode("34");

        // The FX processing service is called directly, not through runInterface, so no P343
        // configuration is consulted for a split.
        final Quote response = (Quote) TreasuryProcessingServiceFactory
                .getService(TreasuryProcessingServiceFactory.SERVICETYPE.FX).accept(quote);

        fxFile.getForeignExchange().getBo_tnx_id().setValue(quote.getBoTnxId());
        fxFile.getAmt().setValue(response.getAmount());
        extractAdditionalFieldsFromQuote(fxFile.getForeignExchange(), response);
        if (response.hasStandingInstructions()) {
          fxFile.getForeignExchange().getAction_req_code().setValue("80");
          final CrossReference crossRef = new CrossReference();
          crossRef.getBrch_code().setValue(fxFile.getForeignExchange().getBrch_code().getValue());
          crossRef.getRef_id().setValue(fxFile.getRef_id().getValue());
          crossRef.getTnx_id().setValue(fxFile.getTnx_id().getValue());
          crossRef.getProduct_code().setValue(fxFile.getProduct_code().getValue());
          crossRef.getChild_ref_id().setValue(fxFile.getRef_id().getValue());
          crossRef.getChild_product_code().setValue(fxFile.getProduct_code().getValue());
          crossRef.getType_code().setValue("01");
          fxFile.getCrossReferences().add(crossRef);
        }
      try {
        // The split file is first completed from the original. New reference and transaction ids,
        // status "01", the update amount, value date and back-office reference are then set, so
        // these are the values the split file keeps.
        splitFile.completeWith(fxFile);
        splitFile.getRef_id().setValue(ReferenceIdGenerator.generate("FX"));
        splitFile.getTnx_id().setValue(TransactionIdGenerator.generate());
        splitFile.getProd_stat_code().setValue("01");
        splitFile.getAmt().setValue(response.getUpdateAmount());
        ((ForeignExchange)splitFile.getProduct()).getValue_date().setValue(response.getUpdateValueDate());
        ((ForeignExchange)splitFile.getProduct()).getBo_ref_id().setValue(response.getUpdateBoRefId());
        // Links the split file to the original with link type "02". TD split uses the same link
        // type.
        splitFile.linkTnxfile(fxFile, "02");
      } catch (GTPException e) {
        LOG.error("Exception caught in Class - ForeignExchangePortlet, Method - split()");
        throw new TreasuryTechnicalException(TreasuryTechnicalException.ERROR_CODE.TREASURY_TECHNICAL_ERROR, e);
      }
        // Both files have already been changed by this point, so a non-2 status still returns "D"
        // with the original and split files modified.
        if(2 == response.getStatus()) {
          return new GTPAuthorisation(true, "A");
        }
        return new GTPAuthorisation(false, "D");
    }

    /**
     * Submits a takedown quote built from the file and the language. Only when the response status
     * is 2 is the file updated and "A" returned. On any other status the file is left untouched
     * and "D" is returned.
     */
    public GTPAuthorisation takedown(RunData data, ForeignExchangeFile fxFile, String language)
            throws TreasuryException {
        final Quote quote = TreasurySFXUtils.createTakedownQuote(fxFile, language);
        final Quote response = ((FXProcessingService) TreasuryProcessingServiceFactory
                .getService(TreasuryProcessingServiceFactory.SERVICETYPE.FX)).submitTakedown(quote);
        if (2 == response.getStatus()) {
            // The current user from the request becomes the input user of the takedown.
            fxFile.getForeignExchange().getInp_user_id().setValue(data.getUser().getId());
          	fxFile.getForeignExchange().getTrade_id().setValue(response.getTradeId());
            // The file is updated from the request quote built above, while the trade id and
            // additional fields come from the response.
            fxFile.updateFromTakedownQuote(quote, language);
            // Installs the DateField stored under takedown_value_date as the transaction value
            // date field, so the transaction value date takes the takedown date.
            fxFile.getForeignExchange().setTnx_val_date((DateField)fxFile
              .getForeignExchange().getObjectData().getField("takedown_value_date"));
            extractAdditionalFieldsFromQuote(fxFile.getForeignExchange(), response);
            if (response.hasStandingInstructions()) {
              fxFile.getForeignExchange().getAction_req_code().setValue("80");
              final CrossReference crossRef = new CrossReference();
              crossRef.getBrch_code().setValue(fxFile.getForeignExchange().getBrch_code().getValue());
              crossRef.getRef_id().setValue(fxFile.getRef_id().getValue());
              crossRef.getTnx_id().setValue(fxFile.getTnx_id().getValue());
              crossRef.getProduct_code().setValue(fxFile.getProduct_code().getValue());
              crossRef.getChild_ref_id().setValue(fxFile.getRef_id().getValue());
              crossRef.getChild_product_code().setValue(fxFile.getProduct_code().getValue());
              crossRef.getType_code().setValue("01");
              fxFile.getCrossReferences().add(crossRef);
            }
            return new GTPAuthorisation(true, "A");
        }
        return new GTPAuthorisation(false, "D");
    }

    /**
     * Sets the cross-currency indicator by comparing the ordering currency, ignoring case, with
     * the transfer currency for ft_type "01" or the payment currency for ft_type "02". Example:
     * "01" with USD and usd gives false. Any other ft_type leaves the indicator as it was.
     */
    public void setxCCYInd(FundTransferFile theFile, FTDataBean ftData) {

        if (theFile.getFundTransfer().getFt_type().getStringValue().equals("01")) {
            ftData.setxCCYInd(!ftData.getCurrency().equalsIgnoreCase(
                    ftData.getTransferCurrency()));
        }

        if (theFile.getFundTransfer().getFt_type().getStringValue().equals("02")) {
            ftData.setxCCYInd(!ftData.getCurrency().equalsIgnoreCase(ftData.getPaymentCurrency()));
        }

    }

    /**
     * Copies back-office results from the fund transfer bean onto the file. Each deal number and
     * the rec id becomes a new additional string field only when the bean value is non-empty. The
     * back-office reference is always copied, even when null, and an empty back-office transaction
     * id is stored as ZERO.
     */
    public void updateAcceptFileFromFTData(FundTransferFile theFile, FTDataBean ftData) {
        if (StringUtils.isNotEmpty(ftData.getFx_deal_no())) {
            final StringField fx_deal_no_field = (StringField) BulkFieldFactory
                    .newAdditionalField("string");
            fx_deal_no_field.setName(FX_DEAL_NO);
            fx_deal_no_field.setValue(ftData.getFx_deal_no());
            theFile.getProduct().getObjectData()
                    .addField(fx_deal_no_field.getName(), fx_deal_no_field);
        }
        if (StringUtils.isNotEmpty(ftData.getXfer_deal_no())) {
            final StringField xfer_deal_no_field = (StringField) BulkFieldFactory
                    .newAdditionalField("string");
            xfer_deal_no_field.setName(XFER_DEAL_NO);
            xfer_deal_no_field.setValue(ftData.getXfer_deal_no());
            theFile.getProduct().getObjectData()
                    .addField(xfer_deal_no_field.getName(), xfer_deal_no_field);
        }
        if (StringUtils.isNotEmpty(ftData.getPayment_deal_no())) {
            final StringField payment_deal_no_field = (StringField) BulkFieldFactory
                    .newAdditionalField("string");
            payment_deal_no_field.setName(PAYMENT_DEAL_NO);
            payment_deal_no_field.setValue(ftData.getPayment_deal_no());
            theFile.getProduct().getObjectData()
                    .addField(payment_deal_no_field.getName(), payment_deal_no_field);
        }
        if (StringUtils.isNotEmpty(ftData.getRecId())) {
            final StringField rec_id_field = (StringField) BulkFieldFactory
                    .newAdditionalField("string");
            rec_id_field.setName(REC_ID);
            rec_id_field.setValue(ftData.getRecId());
            theFile.getProduct().getObjectData()
                    .addField(rec_id_field.getName(), rec_id_field);
        }
        theFile.getBo_ref_id().setValue(ftData.getBoRefId());
        if (StringUtils.isNotEmpty(ftData.getBoTnxId())) {
            theFile.getFundTransfer().getBo_tnx_id().setValue(ftData.getBoTnxId());
        } else {
            theFile.getFundTransfer().getBo_tnx_id().setValue(ZERO);
        }
	    // The trade id field is marked transaction-only and is owned by and stored on the
	    // transaction product. The other fields above go into the product's object data.
	    if(StringUtils.isNotEmpty(ftData.getTradeId())){
		   final BulkField flag = BulkFieldFactory.newAdditionalField("string");
		   flag.setName(TRADE_ID);
		   flag.setTransactionOnly(true);
		   flag.setOwner(theFile.getTransactionProduct());
		   ((StringField)flag).setValue(ftData.getTradeId());
		   theFile.getTransactionProduct().getObjectData().addField(TRADE_ID, flag);
	    }  
    }

    /**
	* Get currency code based on product code
	* 
	* @param data
	* @return currency code
	*/
 	@Override

	public String getCurCodeBasedOnProductCode(RunData data, String productCode)
	{
		// Product codes are compared case-sensitively: FX reads fx_cur_code, FT reads
		// ordering_currency and TD reads td_cur_code. Any other code returns null.
		if (productCode.equals("FX"))
			return data.getParameters().getString("fx_cur_code");
		else if (productCode.equals("FT"))
			return data.getParameters().getString("ordering_currency");
		else if(productCode.equals("TD"))
			return data.getParameters().getString("td_cur_code");
		else
			return null;	
	}

	/**
	* Get counter currency code based on product code
	* 
	* @param data
	* @return counter currency code
	*/
	@Override
	public String getCounterCodeBasedOnProductCode(RunData data, String productCode, String sub_product_code)
	{
		// Only FX and the FT sub products TRINT and TRTPT have a counter currency. TD, other FT
		// sub products and other codes return null, which setBODetailsForSameCurrency treats as a
		// currency mismatch.
		if (productCode.equals("FX"))
			return data.getParameters().getString("counter_cur_code");
		else if(productCode.equals("FT") && "TRINT".equals(sub_product_code))
			return data.getParameters().getString("transfer_currency");
		else if(productCode.equals("FT") && "TRTPT".equals(sub_product_code))
			return data.getParameters().getString("payment_currency");
		else
			return null;	
	}
		
	/**
	 * get back office config
	 * 
	 * @throws GTPException
	 * 
	 */
	public String[] getBackOfficeConfig(String operation, String productCode, String subProductCode) throws GTPException {
		LOG.info("Getting back office configurations: Start");
		final String[] boDetails = new String[2];
		ParameterData paramData;
		
		ParameterKey keys = new ParameterKey();
		keys.setBrch_code("00001");
		keys.setParm_id("P343");
		keys.setCompany_id("*");
		keys.put("KEY_1", productCode);
		keys.put("KEY_2", subProductCode);
		keys.put("KEY_3", operation);
		
		    List<ParameterData> set = ParameterData.retrieveAllParameterSet(keys);
          
			// Exactly one matching row is required. Both zero rows and several rows throw
			// GTPException, so callers never receive an ambiguous pair.
			if (set.size() == 1) {
				paramData = set.get(0);
				
				if (paramData.getData("DATA_1") != null)
					boDetails[0] = paramData.getData("DATA_1");
				if (paramData.getData("DATA_2") != null)
					boDetails[1] = paramData.getData("DATA_2");
				LOG.info("Getting back office configurations: End");
				return boDetails;
			}else if(set.size() > 1) {
				LOG.error("More than one Back office retrieved");
				throw new GTPException("More than one Back office retrieved");
			} else {
				LOG.error("No Back office details retrieved");
				throw new GTPException("No Back office details retrieved");
			}
		}
		
	/**
	 * run interface method
	 * 
	 */
	public Object runInterface(String interfaceName, RunData data, Object object, String[] boDetails) {
		CashProductBean bean = null;
		final List<Object> interfaceParameters = new ArrayList<Object>();
		try {
			interfaceParameters.add(boDetails[0]);
			interfaceParameters.add(data);
			// The bean is added only when it is a Quote, FTDataBean or QuoteDeposit. Any other
			// object gives a two-item parameter list.
			if (object instanceof Quote) {
				interfaceParameters.add(object);
			} else if (object instanceof FTDataBean) {
				interfaceParameters.add(object);
			} else if (object instanceof QuoteDeposit) {
				interfaceParameters.add(object);
			}
			LOG.info("About to trigger Interface: " + interfaceName + " START");
			final Interface intface = Interfaces.getInterface(interfaceName);
			// Asynchronous is the default. Only slot 1 equal to "S", which
			// setBODetailsForSameCurrency sets for same-currency FT, switches to synchronous.
			intface.setAsynchronous(true);
			
			//For same currency transaction, run interface in synchronous mode
      if("S".equals(boDetails[1])) {
        intface.setAsynchronous(false);
      }
      
			intface.run(interfaceParameters);
			bean = (CashProductBean) intface.getEnvironment().getEntry("response");
			LOG.info("Completed Executing Interface: " + interfaceName + " End");
		} catch (final com.misys.portal.interfaces.core.InitializationException e) {
			LOG.error("Failed to initialize interface ", e);
		} catch (final InterfaceException e) {
			LOG.error("Error while processing interface action", e);
		} 
		return bean;
	}
  
    /**
     * Builds "branch/back-office reference" from a reference that is already plain: it is not
     * decrypted here, and the product type is fixed to FX. The bank is resolved from the customer
     * reference and abbreviated name, not from a file. Any exception is logged and returns null.
     */
    public String getFormattedCustomerReference(final String custRef, final String custAbbvName) {
		
		String custRefWithBranch = null;
		try {
			final String custBORef = BOReferenceBrokerService.getBOTypeCustRef(custRef, "FX");
			final String bankAbbvName = BOReferenceBrokerService.getBankNameFromCustRef(custRef, custAbbvName);
			final String treasuryBranchReference = TreasurySFXUtils.getTreasuryBranchReferenceFromBank(bankAbbvName);
			custRefWithBranch = treasuryBranchReference + "/" + custBORef;
		} catch (final Exception e) {
			LOG.error("Error: failed to retrieve applicant reference : ", e);
		}
		return custRefWithBranch;
		
	}
  
  /**
   * Request-based variant: it decrypts the applicant_reference parameter and takes the bank from
   * the "bank" parameter. On GTPException it returns an empty string rather than null, and other
   * runtime exceptions reach the caller.
   */
  public String getFormattedCustomerReference(final RunData data) {
		
		String custRefWithBranch = "";
		try {
			final String custRef = Utils.decryptApplicantReference(data.getParameters().getString("applicant_reference"));
			final String custBORef = BOReferenceBrokerService.getBOTypeCustRef(custRef, "FX");
			final String bankAbbvName = data.getParameters().getString("bank");
			final String treasuryBranchReference = TreasurySFXUtils.getTreasuryBranchReferenceFromBank(bankAbbvName);
			custRefWithBranch = treasuryBranchReference + "/" + custBORef;
		} catch (final GTPException e) {
			LOG.error("Error: failed to decrypt applicant reference : " + data.getParameters().getString("applicant_reference"), e);
		}
		return custRefWithBranch;
		
	}
  
  
	/**
	* Get currency  based on product code
	* 
	* @param data
	* @return currency
	*/
	@Override
	public String getCurrencyBasedOnProductCode(RunData data, String productCode, String sub_product_code)
	{
		// Get Currencies
		String counterCode = getCounterCodeBasedOnProductCode(data,productCode,sub_product_code);	
        // Both lookups run for every product code even though only the FX branch uses their
        // results.
        String curCode = getCurCodeBasedOnProductCode(data,productCode);	
		String currency = null;
		
		if (productCode.equals("FX")) {
			String fxAmt = data.getParameters().getString("fx_amt");
			
			// A fx_amt of exactly "NaN" means the amount was entered on the counter side, so the
			// counter currency is returned. Example: fx_amt "NaN" with counter_cur_code EUR gives
			// EUR. A missing fx_amt is not "NaN", so the FX currency is used.
			currency = (!"NaN".equals(fxAmt)?curCode:counterCode);
		} else if (productCode.equals("FT")){
			
			// FT reads ft_cur_code directly. TD and any other product return null.
			currency = data.getParameters().getString("ft_cur_code");
		}
		
		return currency;
	}
		
	/**
	* Get Amount based on product code
	* 
	* @param data
	* @return amount
	*/
	@Override
	public String getOrderQuantityBasedOnProductCode(RunData data, String productCode)
	{
		// Chooses the amount with the same "NaN" test as getCurrencyBasedOnProductCode, so the
		// currency and amount always come from the same side. Example: fx_amt "NaN" with
		// counter_amt "1000" gives "1000". FT reads ft_amount, and other products return null.
		String amount = null;
		
		if (productCode.equals("FX")) {
			String fxAmt = data.getParameters().getString("fx_amt");
			String counterAmt = data.getParameters().getString("counter_amt");
			amount = (!"NaN".equals(fxAmt)?fxAmt:counterAmt);
		} else if (productCode.equals("FT")){
			amount = data.getParameters().getString("ft_amount");
		}
		
		return amount;
	}

  /**
   * Acts only for FT. When the ordering currency is not blank and matches the transfer or payment
   * currency, ignoring case, it writes the default treasury back office and "S" into the caller's
   * boDetails array and returns false. Example: TRINT with USD and usd gives {default, "S"} and
   * false. In every other case the array is untouched and the incoming flag is returned unchanged.
   */
  public Boolean setBODetailsForSameCurrency(RunData data, String product_code, String sub_product_code, String[] boDetails, Boolean isCrossCcy){
    if("FT".equals(product_code)){
      String ccy1 = getCurCodeBasedOnProductCode(data,product_code);
      String ccy2 = getCounterCodeBasedOnProductCode(data,product_code,sub_product_code);
      if(StringUtils.isNotBlank(ccy1) && ccy1.equalsIgnoreCase(ccy2)){
        isCrossCcy = false;
        //If same currency set default back office
        boDetails[0] = DefaultResourceProvider.DEFAULT_TREASURY_BACKOFFICE;
        boDetails[1] = "S";
      }
    }
    return isCrossCcy;
  }

	/**
	 * This method extract the additional fields of an FX transaction provided a Quote
	 */
	public void extractAdditionalFieldsFromQuote(AbstractForeignExchange product, CashProductBean response)
	{
		HashMap additionalFields = new HashMap();
		if(response != null){
			additionalFields.putAll(response.getAdditionalFields());
			additionalFields.putAll(response.getMasterAdditionalFields());
			Iterator ite = additionalFields.keySet().iterator();

			while (ite.hasNext()){
				String key = (String)ite.next();

				if (BRANCH.equals(key)){
					product.setBr(buildStringField(BRANCH,3,(String)additionalFields.get(key),product));
				}
				else if (CTRPS.equals(key)){
					product.setCtrps(buildStringField(CTRPS,1,(String)additionalFields.get(key),product));
				}
				else if (PRODUCT_ID.equals(key)){
					product.setPrid(buildStringField(PRODUCT_ID,10,(String)additionalFields.get(key),product));
				}	
				else if (PRODUCT_CODE.equals(key)){
					product.setProdcode(buildStringField(PRODUCT_CODE,10,(String)additionalFields.get(key),product));
				}	
				else if (PRODUCT_TYPE.equals(key)){
					product.setProdtype(buildStringField(PRODUCT_TYPE,10,(String)additionalFields.get(key),product));
				}

				else if (REQUEST_TYPE.equals(key)){
					product.setRequest_type(buildStringField(REQUEST_TYPE,10,(String)additionalFields.get(key),product));
				}


			}
		}

	}

	/**
	 * This method extract the additional fields of an TD transaction provided a Quote
	 */
	public void extractAdditionalFieldsFromQuote(TermDeposit product, CashProductBean response)
	{
		HashMap additionalFields = new HashMap();
		additionalFields.putAll(response.getAdditionalFields());
		additionalFields.putAll(response.getMasterAdditionalFields());
		Iterator ite = additionalFields.keySet().iterator();

		while (ite.hasNext()){
			String key = (String)ite.next();

			if (BRANCH.equals(key)){
				product.setBr(buildStringField(BRANCH,3,(String)additionalFields.get(key),product));
			}
			else if (PRODUCT_ID.equals(key)){
				product.setPrid(buildStringField(PRODUCT_ID,10,(String)additionalFields.get(key),product));
			}
			else if (PRODUCT_CODE.equals(key)){
				product.setProdcode(buildStringField(PRODUCT_CODE,10,(String)additionalFields.get(key),product));
			}
			else if (PRODUCT_TYPE.equals(key)){
				product.setProdtype(buildStringField(PRODUCT_TYPE,10,(String)additionalFields.get(key),product));
			}
			else if (REQUEST_TYPE.equals(key)){
				product.setRequest_type(buildStringField(REQUEST_TYPE,10,(String)additionalFields.get(key),product));
			}
		}
	}

	   /**
	    * Term deposit counterpart of the FX split: accepts the deposit quote through the TD
	    * service, then builds the split file from the original. Ids are set after completeWith,
	    * and the link type is "02". GTPException while building the split file is thrown on as a
	    * technical error.
	    */
	   public GTPAuthorisation split(TermDepositFile tdFile, TermDepositFile splitFile, String language)
	             throws TreasuryException {
	       // The deposit quote is built empty, with trade id, customer reference, sub product type
	       // and rec id only. No counter currency or sub transaction type is set, unlike the FX
	       // split.
	       final QuoteDeposit quote = new QuoteDeposit();
	       quote.setTradeId(tdFile.getTermDeposit().getTrade_id().getValue());
	       
	       // The service lookup resolves the TD branch of getFormattedCustomerReference, which
	       // reads the term deposit's applicant reference.
	       quote.setApplicantReference(((TreasurySFXService) TurbineServices.getInstance().getService("TreasurySFXService"))
	               .getFormattedCustomerReference(tdFile));
	       quote.setType(tdFile.getTermDeposit().getSub_product_code().getValue());
	       BulkField recId = tdFile.getTermDeposit().getRec_id();
	       if(recId != null) {
	       	quote.setRecId(recId.getStringValue());
	       }
	       // The TD processing service's accept result is cast to Quote, and its amount, update
	       // fields and status drive the rest of the split.
	       final Quote response = (Quote) TreasuryProcessingServiceFactory
	               .getService(TreasuryProcessingServiceFactory.SERVICETYPE.TD).accept(quote);
	       tdFile.getTermDeposit().getBo_tnx_id().setValue(quote.getBoTnxId());
	       tdFile.getAmt().setValue(response.getAmount());
	       extractAdditionalFieldsFromQuote(tdFile.getTermDeposit(), response);
	       if (response.hasStandingInstructions()) {
	         tdFile.getTermDeposit().getAction_req_code().setValue("80");
	         final CrossReference crossRef = new CrossReference();
	         crossRef.getBrch_code().setValue(tdFile.getTermDeposit().getBrch_code().getValue());
	         crossRef.getRef_id().setValue(tdFile.getRef_id().getValue());
	         crossRef.getTnx_id().setValue(tdFile.getTnx_id().getValue());
	         crossRef.getProduct_code().setValue(tdFile.getProduct_code().getValue());
	         crossRef.getChild_ref_id().setValue(tdFile.getRef_id().getValue());
	         crossRef.getChild_product_code().setValue(tdFile.getProduct_code().getValue());
	         crossRef.getType_code().setValue("01");
	         tdFile.getCrossReferences().add(crossRef);
	       }
	       try {
	         splitFile.completeWith(tdFile);
	         splitFile.getRef_id().setValue(ReferenceIdGenerator.generate("TD"));
	         splitFile.getTnx_id().setValue(TransactionIdGenerator.generate());
	         splitFile.getProd_stat_code().setValue("01");
	         splitFile.getAmt().setValue(response.getUpdateAmount());
	         ((TermDeposit)splitFile.getProduct()).getValue_date().setValue(response.getUpdateValueDate());
	         ((TermDeposit)splitFile.getProduct()).getBo_ref_id().setValue(response.getUpdateBoRefId());
	         splitFile.linkTnxfile(tdFile, "02");
	       } catch (GTPException e) {
	         LOG.error("Exception caught in Class - ForeignExchangePortlet, Method - split()");
	         throw new TreasuryTechnicalException(TreasuryTechnicalException.ERROR_CODE.TREASURY_TECHNICAL_ERROR, e);
	       }
	         // The status is checked only after both files have been updated, as in the FX split.
	         if(2 == response.getStatus()) {
	           return new GTPAuthorisation(true, "A");
	         }
	         return new GTPAuthorisation(false, "D");
	   }

  /*------------------------------------------------------
   * TREASURY BRANCH REFERENCE UTILITY METHODS.
   *-----------------------------------------------------*/
	public String getTreasuryBranchReferencesXML(final RunData data) throws TreasuryTechnicalException {

		final StringBuilder xmlBuffer = new StringBuilder();
		ListComparator tmpComparator = new ListComparator(CODE_VAL_STR, "long_desc", true);
		try {
			final ListElementSet tmpSet = CodeData.retrieveCodeData(data, "00001", "*", "*", "*", "C027",
					((GTPUser) data.getUser()).getLanguage(), tmpComparator, null);
			String codeValue = null;
			String codeDescription = null;
			xmlBuffer.append("<").append(ELEMENT_TREASURY_BRANCH_REFERENCES).append(">");
			for (final Iterator itr = tmpSet.elements(); itr.hasNext();) {
				final ListElement element = (ListElement) itr.next();
				codeValue = (String) element.getData(CODE_VAL_STR, "");
				codeDescription = (String) element.getData("long_desc", "");
				xmlBuffer.append("<").append(ELEMENT_BRANCH_REFERENCE).append(">");
				xmlBuffer.append("<").append(ELEMENT_BRANCH_CODE).append(">").append(codeValue);
				xmlBuffer.append("</").append(ELEMENT_BRANCH_CODE).append(">");
				xmlBuffer.append("<").append(ELEMENT_BRANCH_NAME).append(">").append(codeDescription);
				xmlBuffer.append("</").append(ELEMENT_BRANCH_NAME).append(">");
				xmlBuffer.append("</").append(ELEMENT_BRANCH_REFERENCE).append(">");
			}
			xmlBuffer.append("</").append(ELEMENT_TREASURY_BRANCH_REFERENCES).append(">");
		} catch (final GTPException e) {
			throw new TreasuryTechnicalException(
					TreasuryTechnicalException.ERROR_CODE.TREASURY_BRANCH_INITIILIZATION_FAIL, e);
		}
		return xmlBuffer.toString();
	}

	/**
	 * Reports its result only through exceptions. An empty C027 table raises config-not-found, a
	 * reference that matches no code value exactly and case-sensitively raises invalid, and a
	 * failed lookup raises the initialisation error. Returning normally means the reference is
	 * valid.
	 */
	public void isTreasuryBranchReferenceValid(final String treasuryBranchReference, final String userLanguage)
			throws TreasuryTechnicalException {

		boolean isValid = false;
		ListComparator tmpComparator = new ListComparator(CODE_VAL_STR, "long_desc", true);
		try {
			final ListElementSet tmpSet = CodeData.retrieveCodeData("00001", "*", "*", "*", "C027", userLanguage,
					tmpComparator, true, null);
			String codeValue = null;
			if (tmpSet.size()==0) {
                throw new TreasuryTechnicalException(TreasuryTechnicalException.ERROR_CODE.TREASURY_BRANCH_REFERENCE_CONFIG_NOT_FOUND,
                	"Treasury Branch Reference Configuration Not Found");
            }
			for (final Iterator itr = tmpSet.elements(); itr.hasNext();) {
				final ListElement element = (ListElement) itr.next();
				codeValue = (String) element.getData(CODE_VAL_STR, "");
				if (treasuryBranchReference.equals(codeValue)) {
					isValid = true;
					break;
				}
			}
		} catch (TreasuryTechnicalException e) {
			throw e;
		} catch (final GTPException e) {
			throw new TreasuryTechnicalException(
					TreasuryTechnicalException.ERROR_CODE.TREASURY_BRANCH_INITIILIZATION_FAIL, e);
		}
		if (!isValid) {
			throw new TreasuryTechnicalException(
					TreasuryTechnicalException.ERROR_CODE.TREASURY_BRANCH_REFERENCE_INVALID, "Invalid Treasury Branch");
		}
	}

  /**
   * Maps the account type code from Utils: "12" becomes SETA and "07" becomes CN, and any other
   * code is returned as it is. A GTPException is logged and gives null.
   */
  @Override
  public String getAccountTypeDesc(String acctNo){
    String acctType = null;

    try {
      acctType = Utils.getAccountType(acctNo);

      if (acctType.equals("12")) {
        acctType = SETA_ACCT;
      } else if (acctType.equals("07")) {
        acctType = CALL_NOTICE_ACCT;
      }
    } catch (GTPException e) {
      LOG.error("Error occured while getting account type",e);
    }
    return acctType;
  }

  @Override
  public String getSettlementField(RunData data, String accountNo) {
    final GTPUser user = (GTPUser) data.getUser();

    // The account map's values are copied into a HashSet before iterating, so the order of the
    // scan is not defined.
    final Set<Account> accounts = new HashSet<Account>();
    accounts.addAll(user.getAccounts().getAccounts().values());
    Iterator i = accounts.iterator();

    while (i.hasNext()) {
      Account acct = (Account) i.next();

      if (acct.getAccount_no().getValue().equals(accountNo)) {
        if (acct.getObjectData().getField("settlement_means") != null) {
          return acct.getObjectData().getField("settlement_means").getStringValue();
        } else {
          return null;
        }
      }
    }

    return null;
  }

  @Override
  public JSONObject prepareExtendedProperties(String key, String value) {
    JSONObject obj = new JSONObject();
    obj.put("key",key);
    obj.put("value",value);
    return obj;
  }

  @Override
  public void prepareExtendedPropsBeneficiary(RunData data, JSONArray  extendArray) {
    String operation = data.getParameters().getString("operation");
    String xmlString = data.getParameters().getString("transactiondata");
    //ordering customer details
    String orderingCustName = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString,
        "ordering_cust_name") : data.getParameters().getString("ordering_cust_name"));
    String orderingCustAccount = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString,
        "ordering_cust_account") : data.getParameters().getString("ordering_cust_account"));
    String orderingCustAddress = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString,
        "ordering_cust_address") : data.getParameters().getString("ordering_cust_address"));
    String orderingCustAddress2 = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString,
        "ordering_cust_address_2") : data.getParameters().getString("ordering_cust_address_2"));
    String orderingCustCityState = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString,
        "ordering_cust_citystate") : data.getParameters().getString("ordering_cust_citystate"));
    String orderingCustCountry = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString,
        "ordering_cust_country") : data.getParameters().getString("ordering_cust_country"));
    String order_details_clrc = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString,
        "order_details_clrc") : data.getParameters().getString("order_details_clrc"));
    String swiftChargesType = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString,
        "swift_charges_type") : data.getParameters().getString("swift_charges_type"));
    
    addIntermediaryDetails(data,extendArray);
    addAdditionalDetails(data,extendArray);
    addBeneficiaryDetails(data,extendArray);
    if(StringUtils.isNotBlank(orderingCustName)) {
      extendArray.put(prepareExtendedProperties("ordering_cust_name",orderingCustName));
    }
    if(StringUtils.isNotBlank(orderingCustAccount)) {
      extendArray.put(prepareExtendedProperties("ordering_cust_account",orderingCustAccount));
    }
    if(StringUtils.isNotBlank(orderingCustAddress)) {
      extendArray.put(prepareExtendedProperties("ordering_cust_address",orderingCustAddress));
    }
    if(StringUtils.isNotBlank(orderingCustAddress2)) {
      extendArray.put(prepareExtendedProperties("ordering_cust_address_2",orderingCustAddress2));
    }
    if(StringUtils.isNotBlank(orderingCustCityState)) {
      extendArray.put(prepareExtendedProperties("ordering_cust_citystate",orderingCustCityState));
    }
    if(StringUtils.isNotBlank(orderingCustCountry)) {
      extendArray.put(prepareExtendedProperties("ordering_cust_country",orderingCustCountry));
    }
    if(StringUtils.isNotBlank(order_details_clrc)) {
      extendArray.put(prepareExtendedProperties("order_details_clrc",order_details_clrc));
    }
    if(StringUtils.isNotBlank(swiftChargesType)) {
      extendArray.put(prepareExtendedProperties("swift_charges_type",swiftChargesType));
    }
  }

  /**
   * The XML tags (free_additional_details_line_N_input) differ from the request parameter names,
   * but the output key is additional_detail_N either way.
   */
  private void addAdditionalDetails(RunData data, JSONArray extendArray) {
    String operation = data.getParameters().getString("operation");
    String xmlString = data.getParameters().getString("transactiondata");
    String additionalDetail1 = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "free_additional_details_line_1_input")
        : data.getParameters().getString("additional_detail_1"));
    String additionalDetail2 = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "free_additional_details_line_2_input")
        : data.getParameters().getString("additional_detail_2"));
    String additionalDetail3 = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "free_additional_details_line_3_input")
        : data.getParameters().getString("additional_detail_3"));
    String additionalDetail4 = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "free_additional_details_line_4_input")
        : data.getParameters().getString("additional_detail_4"));
    
    if(StringUtils.isNotBlank(additionalDetail1)) {
      extendArray.put(prepareExtendedProperties("additional_detail_1",additionalDetail1));
    }
    if(StringUtils.isNotBlank(additionalDetail2)) {
      extendArray.put(prepareExtendedProperties("additional_detail_2",additionalDetail2));
    }
    if(StringUtils.isNotBlank(additionalDetail3)) {
      extendArray.put(prepareExtendedProperties("additional_detail_3",additionalDetail3));
    }
    if(StringUtils.isNotBlank(additionalDetail4)) {
      extendArray.put(prepareExtendedProperties("additional_detail_4",additionalDetail4));
    }
  }

  /**
   * Beneficiary fields are added with the BIC first, and the beneficiary bank details are appended
   * last through addBeneBankDetails.
   */
  private void addBeneficiaryDetails(RunData data, JSONArray extendArray) {
    String operation = data.getParameters().getString("operation");
    String xmlString = data.getParameters().getString("transactiondata");
    //Beneficiary details
    String beneficiaryName = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "beneficiary_name")
        : data.getParameters().getString("beneficiary_name"));
    String beneficiaryAddress = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "beneficiary_address")
        : data.getParameters().getString("beneficiary_address"));
    String beneficiaryAddress2 = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "beneficiary_address_2")
        : data.getParameters().getString("beneficiary_address_2"));
    String beneficiaryCity = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "beneficiary_city")
        : data.getParameters().getString("beneficiary_city"));
    String beneficiaryCountry = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "beneficiary_country")
        : data.getParameters().getString("beneficiary_country"));
    String bene_details_clrc = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "bene_details_clrc")
        : data.getParameters().getString("bene_details_clrc"));
    String beneficiaryAccount = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "beneficiary_account")
        : data.getParameters().getString("beneficiary_account"));
    String beneficiaryBankBic = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "beneficiary_bank_bic")
        : data.getParameters().getString("beneficiary_bank_bic"));
    
    if(StringUtils.isNotBlank(beneficiaryBankBic)) {
      extendArray.put(prepareExtendedProperties("beneficiary_bank_bic",beneficiaryBankBic));
    }
    if(StringUtils.isNotBlank(beneficiaryName)) {
      extendArray.put(prepareExtendedProperties("beneficiary_name",beneficiaryName));
    }
    if(StringUtils.isNotBlank(beneficiaryAddress)) {
      extendArray.put(prepareExtendedProperties("beneficiary_address",beneficiaryAddress));
    }
    if(StringUtils.isNotBlank(beneficiaryAddress2)) {
      extendArray.put(prepareExtendedProperties("beneficiary_address_2",beneficiaryAddress2));
    }
    if(StringUtils.isNotBlank(beneficiaryCity)) {
      extendArray.put(prepareExtendedProperties("beneficiary_city",beneficiaryCity));
    }
    if(StringUtils.isNotBlank(beneficiaryCountry)) {
      extendArray.put(prepareExtendedProperties("beneficiary_country",beneficiaryCountry));
    }
    if(StringUtils.isNotBlank(bene_details_clrc)) {
      extendArray.put(prepareExtendedProperties("bene_details_clrc",bene_details_clrc));
    }
    if(StringUtils.isNotBlank(beneficiaryAccount)) {
      extendArray.put(prepareExtendedProperties("beneficiary_account",beneficiaryAccount));
    }
    addBeneBankDetails(extendArray, data); 
    
  }

  /**
   * Intermediary bank fields follow the same REQUEST-versus-XML rule. The six instruction lines
   * are passed to addIntermediaryBankDetails, so they are appended after the ABA field.
   */
  private void addIntermediaryDetails(RunData data, JSONArray extendArray) {
    String operation = data.getParameters().getString("operation");
    String xmlString = data.getParameters().getString("transactiondata");
    //Intermediary bank details
    String intermediaryBankBic = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "intermediary_bank_bic")
        : data.getParameters().getString("intermediary_bank_bic"));
    String intermediaryBank = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "intermediary_bank")
        : data.getParameters().getString("intermediary_bank"));
    String intermediaryBankStreet = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "intermediary_bank_street")
        : data.getParameters().getString("intermediary_bank_street"));
    String intermediaryBankCity = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "intermediary_bank_city")
        : data.getParameters().getString("intermediary_bank_city"));
    String intermediaryBankCountry = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "intermediary_bank_country")
        : data.getParameters().getString("intermediary_bank_country"));
    String inter_bank_clrc = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "inter_bank_clrc")
        : data.getParameters().getString("inter_bank_clrc"));
    String intermediaryBankAba = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "intermediary_bank_aba")
        : data.getParameters().getString("intermediary_bank_aba"));
    String intermediaryBankInstruction1 = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "intermediary_bank_instruction_1")
        : data.getParameters().getString("intermediary_bank_instruction_1"));
    String intermediaryBankInstruction2 = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "intermediary_bank_instruction_2")
        : data.getParameters().getString("intermediary_bank_instruction_2"));
    String intermediaryBankInstruction3 = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "intermediary_bank_instruction_3")
        : data.getParameters().getString("intermediary_bank_instruction_3"));
    String intermediaryBankInstruction4 = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "intermediary_bank_instruction_4")
        : data.getParameters().getString("intermediary_bank_instruction_4"));
    String intermediaryBankInstruction5 = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "intermediary_bank_instruction_5")
        : data.getParameters().getString("intermediary_bank_instruction_5"));
    String intermediaryBankInstruction6 = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "intermediary_bank_instruction_6")
        : data.getParameters().getString("intermediary_bank_instruction_6"));

    if(StringUtils.isNotBlank(intermediaryBankBic)) {
      extendArray.put(prepareExtendedProperties("intermediary_bank_bic",intermediaryBankBic));
    }
    if(StringUtils.isNotBlank(intermediaryBank)) {
      extendArray.put(prepareExtendedProperties("intermediary_bank",intermediaryBank));
    }
    if(StringUtils.isNotBlank(intermediaryBankStreet)) {
      extendArray.put(prepareExtendedProperties("intermediary_bank_street",intermediaryBankStreet));
    }
    if(StringUtils.isNotBlank(intermediaryBankCity)) {
      extendArray.put(prepareExtendedProperties("intermediary_bank_city",intermediaryBankCity));
    }
    if(StringUtils.isNotBlank(intermediaryBankCountry)) {
      extendArray.put(prepareExtendedProperties("intermediary_bank_country",intermediaryBankCountry));
    }
    if(StringUtils.isNotBlank(inter_bank_clrc)) {
      extendArray.put(prepareExtendedProperties("inter_bank_clrc",inter_bank_clrc));
    }
    if(StringUtils.isNotBlank(intermediaryBankAba)) {
      extendArray.put(prepareExtendedProperties("intermediary_bank_aba",intermediaryBankAba));
    }
    addIntermediaryBankDetails(extendArray, intermediaryBankInstruction1, intermediaryBankInstruction2,
        intermediaryBankInstruction3, intermediaryBankInstruction4,
        intermediaryBankInstruction5, intermediaryBankInstruction6);
  }

  private void addIntermediaryBankDetails(JSONArray extendArray,
      String intermediaryBankInstruction1, String intermediaryBankInstruction2,
      String intermediaryBankInstruction3, String intermediaryBankInstruction4,
      String intermediaryBankInstruction5, String intermediaryBankInstruction6) {
    if(StringUtils.isNotBlank(intermediaryBankInstruction1)) {
      extendArray.put(prepareExtendedProperties("intermediary_bank_instruction_1",intermediaryBankInstruction1));
    }
    if(StringUtils.isNotBlank(intermediaryBankInstruction2)) {
      extendArray.put(prepareExtendedProperties("intermediary_bank_instruction_2",intermediaryBankInstruction2));
    }
    if(StringUtils.isNotBlank(intermediaryBankInstruction3)) {
      extendArray.put(prepareExtendedProperties("intermediary_bank_instruction_3",intermediaryBankInstruction3));
    }
    if(StringUtils.isNotBlank(intermediaryBankInstruction4)) {
      extendArray.put(prepareExtendedProperties("intermediary_bank_instruction_4",intermediaryBankInstruction4));
    }
    if(StringUtils.isNotBlank(intermediaryBankInstruction5)) {
      extendArray.put(prepareExtendedProperties("intermediary_bank_instruction_5",intermediaryBankInstruction5));
    }
    if(StringUtils.isNotBlank(intermediaryBankInstruction6)) {
      extendArray.put(prepareExtendedProperties("intermediary_bank_instruction_6",intermediaryBankInstruction6));
    }
  }

  /**
   * Reads the operation and XML again itself instead of receiving them from addBeneficiaryDetails.
   * It applies the same source rule and adds only non-blank values.
   */
  private void addBeneBankDetails(JSONArray extendArray, RunData data) {
    String operation = data.getParameters().getString("operation");
    String xmlString = data.getParameters().getString("transactiondata");
    String beneficiaryBank = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "beneficiary_bank")
        : data.getParameters().getString("beneficiary_bank"));
    String beneficiaryBankRoutingNumber = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "beneficiary_bank_routing_number")
        : data.getParameters().getString("beneficiary_bank_routing_number"));
    String beneficiaryBankBranch = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "beneficiary_bank_branch")
        : data.getParameters().getString("beneficiary_bank_branch"));
    String beneficiaryBankAddress = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "beneficiary_bank_address")
        : data.getParameters().getString("beneficiary_bank_address"));
    String beneficiaryBankCity = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "beneficiary_bank_city")
        : data.getParameters().getString("beneficiary_bank_city"));
    String beneficiaryBankCountry = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "beneficiary_bank_country")
        : data.getParameters().getString("beneficiary_bank_country"));
    String beneficiary_bank_clrc = (!"REQUEST".equals(operation) ? Utils.extractXmlTagValue(xmlString, "beneficiary_bank_clrc")
        : data.getParameters().getString("beneficiary_bank_clrc"));
    if(StringUtils.isNotBlank(beneficiaryBank)) {
      extendArray.put(prepareExtendedProperties("beneficiary_bank",beneficiaryBank));
    }
    if(StringUtils.isNotBlank(beneficiaryBankRoutingNumber)) {
      extendArray.put(prepareExtendedProperties("beneficiary_bank_routing_number",beneficiaryBankRoutingNumber));
    }
    if(StringUtils.isNotBlank(beneficiaryBankBranch)) {
      extendArray.put(prepareExtendedProperties("beneficiary_bank_branch",beneficiaryBankBranch));
    }
    if(StringUtils.isNotBlank(beneficiaryBankAddress)) {
      extendArray.put(prepareExtendedProperties("beneficiary_bank_address",beneficiaryBankAddress));
    }
    if(StringUtils.isNotBlank(beneficiaryBankCity)) {
      extendArray.put(prepareExtendedProperties("beneficiary_bank_city",beneficiaryBankCity));
    }
    if(StringUtils.isNotBlank(beneficiaryBankCountry)) {
      extendArray.put(prepareExtendedProperties("beneficiary_bank_country",beneficiaryBankCountry));
    }
    if(StringUtils.isNotBlank(beneficiary_bank_clrc)) {
      extendArray.put(prepareExtendedProperties("beneficiary_bank_clrc",beneficiary_bank_clrc));
    }
  }
  
  /**
   * Returns the TNX_ID of the single transaction with the given reference id, transaction type and
   * product status. The table name comes from ProductFactory using the upper-cased product code,
   * and only the values are bound as parameters. It returns null when no row matches and throws an
   * Exception when two or more rows match.
   */
  public String retrieveTnxIdFromRefId(String ref_id, String product_code, String tnx_type_code, String prod_stat_code) throws Exception
  {
    StringBuilder query = new StringBuilder();
    // The connection is taken before the try, so the finally block closes it on every path after
    // this point.
    Connection connection = PoolBrokerService.getConnection();
    PreparedStatement statement = null;
    ResultSet resultSet = null;

    try{        
      query.append("select P.TNX_ID from ")
      .append(ProductFactory.getTransactionTableName(product_code.toUpperCase()))
      .append(" P where P.REF_ID = ?").append(" and P.TNX_TYPE_CODE= ?")
      .append(" and P.PROD_STAT_CODE= ?");

      statement = connection.prepareStatement(query.toString());
      List<Object> bindvalues = new ArrayList<Object>();
      bindvalues.add(ref_id);
      bindvalues.add(tnx_type_code);
      bindvalues.add(prod_stat_code);
      Utils.bindValueToPreparedStatement(statement, bindvalues);
      resultSet = statement.executeQuery();

      String result = null;
      // At most one pass: the inner next() checks whether a second row exists, and if it does the
      // method throws instead of looping.
      while (resultSet.next()) {
        result = resultSet.getString(1);
        if(resultSet.next()){
          Utils.closeResources(connection,statement,resultSet);
          throw new Exception("N30123 - At least two transactions exist for the ref id: " + ref_id
              + " and tnx_type code " + tnx_type_code);
        }
      }

      if (result!=null){
        LOG.info("N30123 - An existing tnx id: " + result + " has been retrieved from the reference id: " + ref_id
            + " and tnx_type_code " + tnx_type_code);
      }

        return result;
      }
      catch(Exception e)
      {
          throw e;
      }
      finally
      {
      Utils.closeResources(connection,statement,resultSet);
      }
  }

  @Override
  public void prepareBankInstDetailsExtendProps(RunData data, JSONArray extendArray)  {
    String xmlString = data.getParameters().get("transactiondata");
    String xpathString = "/ft_tnx_record/bank_payment";

    DocumentBuilder docBuilder;
    try {
      docBuilder = XMLUtils.getDocumentBuilderFactory().newDocumentBuilder();
      Document document = docBuilder.parse(new InputSource(new StringReader (xmlString)));
      String instructionIndicator = Utils.extractXmlTagValueFromXPath(document,xpathString + "/instruction_indicator");
      String effDate = Utils.extractXmlTagValue(xmlString,"effDate");
      String beneficiaryInstitution = Utils.extractXmlTagValueFromXPath(document,xpathString+"/beneficiary_institution");
      String beneficiaryAccount = Utils.extractXmlTagValueFromXPath(document,xpathString+"/beneficiary_account");
      String currency = Utils.extractXmlTagValueFromXPath(document,xpathString+"/currency");
      String beneficiaryBankBic = Utils.extractXmlTagValueFromXPath(document,xpathString+"/beneficiary_bank_bic");
      String beneficiaryId = Utils.extractXmlTagValueFromXPath(document,xpathString+"/id");
      String additionalBeneficiaryAddress = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/beneficiary_address");
      String additionalBeneficiaryAccount = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/beneficiary_account");
      String additionalBeneficiaryCity = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/beneficiary_city");
      String additionalBeneficiaryName = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/beneficiary_name");
      String additionalBeneficiaryCountryCode = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/beneficiary_country_code");
      // Both indicator and effective date are added when both are non-blank, or when the indicator
      // is anything other than STANDING, ignoring case. Example: "STANDING" with a blank date adds
      // neither, while "X" with a blank date adds both, the date as blank.
      if((StringUtils.isNotBlank(instructionIndicator) && StringUtils.isNotBlank(effDate)) || !instructionIndicator.equalsIgnoreCase(DEFAULT_INSTRUCTION)) {
        extendArray.put(prepareExtendedProperties("instructionIndicator",instructionIndicator));
        extendArray.put(prepareExtendedProperties("effectiveDate",effDate));
      }
      if(StringUtils.isNotBlank(beneficiaryInstitution)) {
        extendArray.put(prepareExtendedProperties("beneficiaryInstitution",beneficiaryInstitution));
      }
      if(StringUtils.isNotBlank(beneficiaryAccount)) {
        extendArray.put(prepareExtendedProperties("beneficiaryAccount",beneficiaryAccount));
      }
      if(StringUtils.isNotBlank(currency)) {
        extendArray.put(prepareExtendedProperties("currency",currency));
      }
      if(StringUtils.isNotBlank(beneficiaryBankBic)) {
        extendArray.put(prepareExtendedProperties("beneficiaryBankBic",beneficiaryBankBic));
      }
      if(StringUtils.isNotBlank(beneficiaryId)) {
        extendArray.put(prepareExtendedProperties("beneficiaryId",beneficiaryId));
      }
      // The address is tested with isNotEmpty, so a whitespace-only address is still added, while
      // every other field needs non-blank text.
      if(StringUtils.isNotEmpty(additionalBeneficiaryAddress)) {
        extendArray.put(prepareExtendedProperties("beneficiaryAddress",additionalBeneficiaryAddress));
      }
      if(StringUtils.isNotBlank(additionalBeneficiaryAccount)) {
        extendArray.put(prepareExtendedProperties("additionBeneficiaryAccount",additionalBeneficiaryAccount));
      }
      if(StringUtils.isNotBlank(additionalBeneficiaryCity)) {
        extendArray.put(prepareExtendedProperties("additionalBeneficiaryCity",additionalBeneficiaryCity));
      }
      if(StringUtils.isNotBlank(additionalBeneficiaryName)) {
        extendArray.put(prepareExtendedProperties("additionalBeneficiaryName",additionalBeneficiaryName));
      }
      if(StringUtils.isNotBlank(additionalBeneficiaryCountryCode)) {
        extendArray.put(prepareExtendedProperties("additionalBeneficiaryCountryCode",additionalBeneficiaryCountryCode));
      }
      addAdditionalBeneDetails(extendArray,xmlString,xpathString);  
    } catch (ParserConfigurationException | SAXException | IOException | GTPException e) {
      LOG.error("Error while parsing xml",e);
    }
}

  /**
   * Parses the XML string again and adds payment details 1 to 4 and routing instructions 1 to 6
   * from additionalBankInstructions, skipping blank lines. Parse errors are logged here without
   * affecting what the caller already added.
   */
  private void addAdditionalBeneDetails(JSONArray extendArray, String xmlString, String xpathString) {
    
    try {
      DocumentBuilder docBuilder = XMLUtils.getDocumentBuilderFactory().newDocumentBuilder();
      Document document = docBuilder.parse(new InputSource(new StringReader (xmlString)));
      String paymentDetails1 = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/payment_details_1");
      String paymentDetails2 = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/payment_details_2");
      String paymentDetails3 = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/payment_details_3");
      String paymentDetails4 = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/payment_details_4");
      String routingInstructions1 = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/routing_instructions_1");
      String routingInstructions2 = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/routing_instructions_2");
      String routingInstructions3 = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/routing_instructions_3");
      String routingInstructions4 = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/routing_instructions_4");
      String routingInstructions5 = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/routing_instructions_5");
      String routingInstructions6 = Utils.extractXmlTagValueFromXPath(document,xpathString+"/additionalBankInstructions/routing_instructions_6");
      if(StringUtils.isNotBlank(paymentDetails1)) {
        extendArray.put(prepareExtendedProperties("paymentDetails1",paymentDetails1));
      }
      if(StringUtils.isNotBlank(paymentDetails2)) {
        extendArray.put(prepareExtendedProperties("paymentDetails2",paymentDetails2));
      }
      if(StringUtils.isNotBlank(paymentDetails3)) {
        extendArray.put(prepareExtendedProperties("paymentDetails3",paymentDetails3));
      }
      if(StringUtils.isNotBlank(paymentDetails4)) {
        extendArray.put(prepareExtendedProperties("paymentDetails4",paymentDetails4));
      }
      if(StringUtils.isNotBlank(routingInstructions1)) {
        extendArray.put(prepareExtendedProperties("routingInstructions1",routingInstructions1));
      }
      if(StringUtils.isNotBlank(routingInstructions2)) {
        extendArray.put(prepareExtendedProperties("routingInstructions2",routingInstructions2));
      }
      if(StringUtils.isNotBlank(routingInstructions3)) {
        extendArray.put(prepareExtendedProperties("routingInstructions3",routingInstructions3));
      }
      if(StringUtils.isNotBlank(routingInstructions4)) {
        extendArray.put(prepareExtendedProperties("routingInstructions4",routingInstructions4));
      }
      if(StringUtils.isNotBlank(routingInstructions5)) {
        extendArray.put(prepareExtendedProperties("routingInstructions5",routingInstructions5));
      }
      if(StringUtils.isNotBlank(routingInstructions6)) {
        extendArray.put(prepareExtendedProperties("routingInstructions6",routingInstructions6));
      }
    } catch (ParserConfigurationException | SAXException | IOException | GTPException e) {
      LOG.error("Error while parsing xml",e);
    }  
  }

}
