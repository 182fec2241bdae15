package com.midevan.pinkpad.parsers;

import android.app.Activity;
import android.os.Message;

import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser {
	private static final String TAG = "JsonResponseParser";

	/**
	 * Returns comma-joined fields. On success it is "true,token,username,email,userId", with
	 * userId empty if absent. Otherwise it is "<success>,errorMessage". Any parse failure gives
	 * "false,noErrMsg". Values containing commas shift the fields for callers that split.
	 */
	public static String getStrResponse(String jsonResponse) {
		String message=null;
		try {
			 JSONObject jObject=new JSONObject(jsonResponse);
			String success=jObject.getString("success");
			 // Only the exact string "true" takes this branch. Any other value is handled as an
			 // error.
			 if(success.equals("true")){
				String token=jObject.getString("token");
			 	JSONObject userObject=jObject.getJSONObject("user");
			 String username=userObject.getString("username");
			 String email=userObject.getString("email");
			 String userId;
			 try {
				 userId=userObject.getString("userId");
					
					
				} catch (JSONException je) {
					je.printStackTrace();
					userId="";
				}
			
			 message=success+","+token+","+username+","+email+","+userId;
			}else{
				// A missing errorMessage throws here and yields "false,noErrMsg".
				String errMsg=jObject.getString("errorMessage");
				
				message=success+","+errMsg;
			}
		} catch (JSONException e) {
		
			e.printStackTrace();
			message="false"+","+ "noErrMsg";
		}
		return message;
	}
	
	/**
	 * Parser for basic error message responses.
	 */
	public static String getErrorString(String jsonResponse){
		// Returns null when the body is not JSON or has no errorMessage.
		try {
			JSONObject jObject=new JSONObject(jsonResponse);
			return jObject.getString("errorMessage");
		} catch (JSONException e) {
			GlobalConfig.printLoge(TAG, e.getMessage(), e);
		} catch (Exception e) {
			GlobalConfig.printLoge(TAG, e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Parser for the basic {"success":TRUE FALSE"errorMessage":"<SOME MESSAGE>", ...}
	 * responses. The businss logic is this:
	 * 
	 * <li>If the message contains success=false, shows a toast with the error message.</li>
	 * <li>If the message contains success=true, returns the JSON object.</li>
	 * <li>If the message fails to parse as JSON, shows a generic error toast.</li>
	 * <li>If the message is the string "Blocked", shows a blocked error toast.</li>
	 * 
	 * If errors are shown the method returns null, so please check that
	 * you are not trying to dereference null user objects. 
	 */
	public static JSONObject parseResponseAndHandleErrors(Message m, Activity currentActivity){
		JSONObject jObject = null;

		if (m == null || m.obj == null){
			// In case we get that null the server did something wrong, so show generic error.
			ViewUtils.showGenericServerError(currentActivity);
			
			// Back and cancel.
			return null;
		}
		
		// Uses the string form of whatever object the message carries.
		String jsonResponse = (m.obj).toString();
		
		try {
			
			// If the response string was "error" then the server messed up. Just show generic error.
			if(jsonResponse.equals("error")){
				ViewUtils.showGenericServerError(currentActivity);
				return null;
			}
			
			// If the server responds with "Blocked" then show error and stuff...
			if(jsonResponse.equals("Blocked")){
				
				ViewUtils.showBlockedServerError(currentActivity);
				return null;
			} 
			
			// Must be a JSON object, then, attempt to create object.
			jObject = new JSONObject(jsonResponse);
			
			// Without an object it's a generic server error
			if (jObject == null){
				ViewUtils.showGenericServerError(currentActivity);
				return null;
			}
			
			// Check for the success field, if it exists read it an accordingly
			// display success or failure messages to the user.
			if (jObject.has("success")){
				
				// org.json accepts a boolean or the text "true"/"false" here. Any other value
				// throws and leads to the generic error below.
				boolean success = jObject.getBoolean("success");
				if (!success){
					
					// A missing errorMessage throws and is handled by the JSONException catch,
					// which shows the generic error.
					String errMsg = jObject.getString("errorMessage");
					if (errMsg == null){
						ViewUtils.showGenericServerError(currentActivity);
					} else {
						// Shows error message and ...
						ViewUtils.showServerError(currentActivity, errMsg);
					}
					
					//... then default handling.
					return null;
					
				}
				
			}
			
			
		} catch (JSONException je){
			
			GlobalConfig.printLoge(TAG, je.getMessage(), je);
			ViewUtils.showGenericServerError(currentActivity);
			return null;
			
		} catch (Exception e){
			
			GlobalConfig.printLoge(TAG, e.getMessage(), e);
			// Disregard the status of the jobject, not much we can do here but default unknown error stuff.
			ViewUtils.showGenericServerError(currentActivity);
			return null;
			
		} 

		return jObject;
		
	}

}
