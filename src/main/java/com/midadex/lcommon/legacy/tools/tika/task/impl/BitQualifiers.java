/*
 * A mutable holder for two strings, mpu and nameNDesc, filled by the constructor or the setters;
 * both fields carry @Expose, so Gson configured to require that annotation serializes them.
 */
package com.midadex.lcommon.legacy.tools.tika.task.impl;

import com.google.gson.annotations.Expose;

public class BitQualifiers {
	
	@Expose
    private String mpu;
	@Expose
    private String nameNDesc;
	
	
	public String getMpu() {
		return mpu;
	}

	public void setMpu(String mpu) {
		this.mpu = mpu;
	}

	public String getNameNDesc() {
		return nameNDesc;
	}

	public void setNameNDesc(String nameNDesc) {
		this.nameNDesc = nameNDesc;
	}


    public BitQualifiers(String mpu, String nameNDesc) {
    	this.mpu = mpu;
    	this.nameNDesc = nameNDesc;
   }



}
