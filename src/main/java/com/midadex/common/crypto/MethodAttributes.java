/*
 * Holds the attributes of one crypto API as a mutable bean: strings for its names and
 * classification, and boxed Integers for sizes and flags, so that a missing value stays null
 * rather than 0. Each field carries Gson's @Expose, so a Gson built to exclude unexposed fields
 * still reads and writes all of them. Gson works on the fields directly, not on the getters and
 * setters. The accessors only store and return references, with no checks or copies.
 */
package com.midadex.common.crypto;

import com.google.gson.annotations.Expose;

/**
 * One API of the crypto knowledge base: a row of its DS_apis table with its look-ups resolved.
 */
public class MethodAttributes {

	@Expose
	private String language;
	@Expose
	private String library;
	@Expose
	private String methodName;
	@Expose
	private String primitive;
	@Expose
	private String variant;
	@Expose
	private String mode;
	@Expose
	private String cryptoFunction;
	@Expose
	private String assetType;
	@Expose
	private String parameter1;
	@Expose
	private String parameter2;
	/**
	 * The four size fields are Integer, so null means the size is not given, and unboxing a null
	 * into an int throws NullPointerException.
	 */
	@Expose
	private Integer publicKeySize;
	@Expose
	private Integer privateKeySize;
	@Expose
	private Integer blockSize;
	@Expose
	private Integer digestSize;
	@Expose
	private String oid;
	/**
	 * Kept as an Integer, not a boolean, so it can hold null as well as any number the data
	 * brings.
	 */
	@Expose
	private Integer isFinal;
	/**
	 * It has a setter but no getter; Gson still serializes it because it reads the field itself.
	 */
	@Expose
	private Integer rowid;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getPrimitive() {
		return primitive;
	}

	public void setPrimitive(String primitive) {
		this.primitive = primitive;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getCryptoFunction() {
		return cryptoFunction;
	}

	public void setCryptoFunction(String cryptoFunction) {
		this.cryptoFunction = cryptoFunction;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getParameter1() {
		return parameter1;
	}

	public void setParameter1(String parameter1) {
		this.parameter1 = parameter1;
	}

	public String getParameter2() {
		return parameter2;
	}

	public void setParameter2(String parameter2) {
		this.parameter2 = parameter2;
	}

	public Integer getPublicKeySize() {
		return publicKeySize;
	}

	public void setPublicKeySize(Integer publicKeySize) {
		this.publicKeySize = publicKeySize;
	}

	public Integer getPrivateKeySize() {
		return privateKeySize;
	}

	public void setPrivateKeySize(Integer privateKeySize) {
		this.privateKeySize = privateKeySize;
	}

	public Integer getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(Integer blockSize) {
		this.blockSize = blockSize;
	}

	public Integer getDigestSize() {
		return digestSize;
	}

	public void setDigestSize(Integer digestSize) {
		this.digestSize = digestSize;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public Integer getIsFinal() {
		return isFinal;
	}

	public void setIsFinal(Integer isFinal) {
		this.isFinal = isFinal;
	}

	/**
	 * Stores the value as given; no check is made against any other row.
	 */
	public void setRowid(Integer rowid) {
		this.rowid = rowid;
	}
}
