/*
 * Wraps a request as a three-element list of URL, HTTP method and the caller's parameter list,
 * then passes it to CallBackDone.execute. login sends POST and getAPI sends GET; neither checks or
 * adds anything else.
 */
package com.bradetor.sdk.bl.queries;

import android.util.Log;

import com.bradetor.sdk.bl.Enums.API_Method;
import com.bradetor.sdk.bl.connection.CallBackDone;

import java.util.ArrayList;
import java.util.List;

public class JsonAPIQueries {
	
	public void login(String strURL, List<Object> inputAPI, CallBackDone mCallBackDone) {
		Log.e("urlll", strURL);
		List<Object> inputQueries = new ArrayList<Object>();
		inputQueries.add(strURL);
		inputQueries.add(API_Method.POST);
		inputQueries.add(inputAPI);
		mCallBackDone.execute(inputQueries);
	}
	
	public void getAPI(String strURL, List<Object> inputAPI, CallBackDone mCallBackDone) {
		List<Object> inputQueries = new ArrayList<Object>();
		inputQueries.add(strURL);
		inputQueries.add(API_Method.GET);
		inputQueries.add(inputAPI);
		mCallBackDone.execute(inputQueries);
	}
}
