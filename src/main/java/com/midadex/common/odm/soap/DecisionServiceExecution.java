/*
 * Declares an empty class with no members in the soap package.
 */
package com.midadex.common.odm.soap;

public class DecisionServiceExecution 
{

}
