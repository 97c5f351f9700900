/*
 * Treasury business exception that carries a Seamless FX error code and an optional message.
 * `getMessage` returns that message, or a default text when the message is null or empty.
 * `getLocalizedErrors` turns codes that `TreasurySFXUtils` marks as detailed into an `SFX_ERR_`
 * localization key, using `sfxErrors.properties`. Other codes, or a failed load, use the
 * technical-exception key. The properties file is loaded once and shared by every instance.
 */
package com.peltedex.portal.treasury.seamlessfx.exceptions;

import com.peltedex.portal.treasury.utils.TreasurySFXUtils;
import com.misys.portal.common.localization.Localization;
import com.misys.portal.services.resources.PortalResources;
import com.misys.portal.treasury.exceptions.TreasuryBusinessException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeamlessFXBusinessException extends
		TreasuryBusinessException {

	private static final long serialVersionUID = -8881966094668021233L;
	private static final Logger LOG = LoggerFactory.getLogger(SeamlessFXBusinessException.class);

	private static final String DEFAULT_ERROR = "Seamless FX Exception";

	private static final String DEFAULT_LOCALIZATION_KEY = "technicalException";

	private int errorCode;

	private String errorMessage;

	/**
	 * Null until the first successful load, then kept for the life of the class.
	 */
	private static Properties sfxErrors;

	public SeamlessFXBusinessException(int errCode, String errmsg) {
		super();
        this.errorCode = errCode;
		this.errorMessage = errmsg;
    }

	/**
	 * Reads the key `sfx.error.<id>`; for example, id 42 reads `sfx.error.42`. It returns "Unknown
	 * Error" when the key is absent and throws `IOException` if the file can't be read.
	 */
	public static String getSeamlessFXError( int idError)
			throws IOException {
		return getSeamlessFXErrors().getProperty("sfx.error." + idError, "Unknown Error"
						);
	}

	// Loaded lazily on first use
	private static synchronized Properties getSeamlessFXErrors() throws IOException {
		// Runs under the class lock, so concurrent first calls load only once. The field is set
		// only after `load` succeeds, so a failed load is tried again on the next call.
		if (sfxErrors == null) {
			Properties errors = new Properties();
			URL propUrl = PortalResources
					.getResource("/seamlessfx/sfxErrors.properties");
			InputStream in = propUrl.openStream();
			try {
				errors.load(in);
			} finally {
				in.close();
			}
			sfxErrors = errors;
		}
		return sfxErrors;
	}

	@Override
	public String getLocalizedErrors(String language) {

		String localizationkey = DEFAULT_LOCALIZATION_KEY;

		// If the error file cannot be loaded, the failure is logged and the technical error text
		// is given.
		try {
			if (TreasurySFXUtils.isDetailedErrorCode(this.errorCode)) {
				// For example, if `sfx.error.42=RATE_EXPIRED`, the key becomes
				// `SFX_ERR_RATE_EXPIRED`. A code with no entry gives `SFX_ERR_Unknown Error`.
				localizationkey = "SFX_ERR_" + getSeamlessFXError(this.errorCode);
			} else {
				localizationkey = DEFAULT_LOCALIZATION_KEY;
			}
		} catch (Exception e) {
			LOG.error(e.getMessage());
		}
		return Localization.getGTPString(language, localizationkey);
	}
	
	@Override
	public String getMessage() {
		if (errorMessage != null && !errorMessage.isEmpty()) {
			return errorMessage;
		}
		return DEFAULT_ERROR;
	
	}

	public int getErrorCode() {
		return errorCode;
	}

}
