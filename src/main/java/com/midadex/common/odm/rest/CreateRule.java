/*
 * Declares an empty class that has only a public no-argument constructor.
 */
package com.midadex.common.odm.rest;

public class CreateRule 
{

	public CreateRule()
	{
	}

}
