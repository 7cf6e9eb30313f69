/*
 * Declares a class whose constructor and main entry point both have empty bodies, so running it
 * does nothing.
 */
package com.midadex.common.odm.rest;

import java.io.IOException;

import org.apache.hc.client5.http.ClientProtocolException;

public class DecisionServiceExecution 
{

	public DecisionServiceExecution()
	{
	}

	public static void main(String[] args)
		throws ClientProtocolException, IOException 
	{
	}

}
