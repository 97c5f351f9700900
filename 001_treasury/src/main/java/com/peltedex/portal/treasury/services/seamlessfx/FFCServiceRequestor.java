/*
 * Sends requests to the FFC endpoint configured under sfx.ffc.url. buildRequestAsJSONString wraps
 * a target path, method, headers and parameters or body into one JSON string, and sendRequestToFFC
 * posts that string to the fixed endpoint and returns the raw response body, so callers build
 * first and send second.
 */
package com.peltedex.portal.treasury.services.seamlessfx;

import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.core.util.JetspeedResources;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class FFCServiceRequestor {

	private static final Logger LOG = LoggerFactory.getLogger(FFCServiceRequestor.class);
	
	/**
	 * Read once when the class loads and never re-read afterwards.
	 */
	private static String uri = JetspeedResources.getString("sfx.ffc.url");
	
	public static String buildRequestAsJSONString(String requestPath, JSONObject parameterOrBody, String requestMethod, JSONObject headerKeyValues) {
		
		JSONObject request = new JSONObject();
        
        try {
            request.put("url", requestPath);
            request.put("requestMethod", requestMethod);
            // GET and DELETE put the JSON under "parameter" and POST puts it under "body"; any
            // other method, such as "PUT", gets neither key but still carries url, requestMethod
            // and header.
            if(requestMethod.equals("GET") || requestMethod.equals("DELETE")) {
                request.put("parameter", parameterOrBody);

            }else if(requestMethod.equals("POST")) {
                request.put("body", parameterOrBody);

            }
            
            request.put("header", headerKeyValues);
            
        } catch (JSONException e) {
        	LOG.error(e.getMessage(), e);
        }

        return request.toString();
	}
	

	public static String sendRequestToFFC(String requestParameter) throws GTPException {
		
		try {
			
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_JSON);

			HttpEntity<String> request = new HttpEntity<>(requestParameter, headers);

			RestTemplate restTemplate = new RestTemplate();
			
			// The cast relies on a new RestTemplate using SimpleClientHttpRequestFactory by
			// default; both timeouts are in milliseconds, so 10000 means ten seconds.
			SimpleClientHttpRequestFactory rf = (SimpleClientHttpRequestFactory) restTemplate
					.getRequestFactory();
			rf.setReadTimeout(10000);
			rf.setConnectTimeout(10000);

			restTemplate.setRequestFactory(rf);
			
			ResponseEntity<String> response = restTemplate.postForEntity(uri, request, String.class);
			return response.getBody();
			
		} catch (HttpClientErrorException ex) {

			throw new GTPException(ex);
			
		} catch (Exception ex) {
			
			throw new GTPException(ex);
		}
	}


}
