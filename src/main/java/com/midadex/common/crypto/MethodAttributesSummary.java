/*
 * Merges the attributes of one or more method records into a single summary, with one sorted set
 * per attribute so that repeated values collapse. Callers feed values through the add methods,
 * which skip nulls. They then read each attribute through a getter that reduces its set to null,
 * to the single value, or to a bracketed list of all values.
 */
package com.midadex.common.crypto;

import com.google.gson.annotations.Expose;

import java.util.SortedSet;
import java.util.TreeSet;

public class MethodAttributesSummary {

	/**
	 * Reported by getLibrary when no library value has been added, for instance when no record was
	 * fed in at all.
	 */
	private static final String INFERRED = "inferred";

	/**
	 * Sorted sets make the summary independent of the order in which records are added, and they
	 * keep each distinct value only once.
	 */
	@Expose
	private SortedSet<String> languageSet = new TreeSet<>();

	@Expose
	private SortedSet<String> librarySet = new TreeSet<>();

	@Expose
	private SortedSet<String> methodNameSet = new TreeSet<>();

	@Expose
	private SortedSet<String> primitiveSet = new TreeSet<>();

	@Expose
	private SortedSet<String> variantSet = new TreeSet<>();

	@Expose
	private SortedSet<String> modeSet = new TreeSet<>();

	@Expose
	private SortedSet<String> cryptoFunctionSet = new TreeSet<>();

	@Expose
	private SortedSet<String> assetTypeSet = new TreeSet<>();

	@Expose
	private SortedSet<String> parameter1Set = new TreeSet<>();

	@Expose
	private SortedSet<String> parameter2Set = new TreeSet<>();

	@Expose
	private SortedSet<Integer> publicKeySizeSet = new TreeSet<>();

	@Expose
	private SortedSet<Integer> privateKeySizeSet = new TreeSet<>();

	@Expose
	private SortedSet<Integer> blockSizeSet = new TreeSet<>();

	@Expose
	private SortedSet<Integer> digestSizeSet = new TreeSet<>();

	@Expose
	private SortedSet<String> oidSet = new TreeSet<>();

	@Expose
	private SortedSet<Integer> isFinalSet = new TreeSet<>();

	/**
	 * Unlike the other adders, this one has no null check, so callers must pass a non-null
	 * language; a naturally ordered TreeSet rejects null.
	 */
	public void addLanguage(String language) {
		languageSet.add(language);
	}

	public void addLibrary(String library) {
		addNonNull(librarySet, library);
	}

	public void addMethodName(String methodName) {
		addNonNull(methodNameSet, methodName);
	}

	public void addPrimitive(String primitive) {
		addNonNull(primitiveSet, primitive);
	}

	public void addVariant(String variant) {
		addNonNull(variantSet, variant);
	}

	public void addMode(String mode) {
		addNonNull(modeSet, mode);
	}

	public void addCryptoFunction(String cryptoFunction) {
		addNonNull(cryptoFunctionSet, cryptoFunction);
	}

	public void addAssetType(String assetType) {
		addNonNull(assetTypeSet, assetType);
	}

	public void addParameter1(String parameter1) {
		addNonNull(parameter1Set, parameter1);
	}

	public void addParameter2(String parameter2) {
		addNonNull(parameter2Set, parameter2);
	}

	public void addPublicKeySize(Integer publicKeySize) {
		addNonNull(publicKeySizeSet, publicKeySize);
	}

	public void addPrivateKeySize(Integer privateKeySize) {
		addNonNull(privateKeySizeSet, privateKeySize);
	}

	public void addBlockSize(Integer blockSize) {
		addNonNull(blockSizeSet, blockSize);
	}

	public void addDigestSize(Integer digestSize) {
		addNonNull(digestSizeSet, digestSize);
	}

	public void addOid(String oid) {
		addNonNull(oidSet, oid);
	}

	public void addIsFinal(Integer value) {
		addNonNull(isFinalSet, value);
	}

	/**
	 * The Integer and String overloads share the same rule: a null is dropped, so an absent value
	 * never appears as an element.
	 */
	private void addNonNull(SortedSet<Integer> set, Integer value) {
		if (value != null) {
			set.add(value);
		}
	}

	private void addNonNull(SortedSet<String> set, String value) {
		if (value != null) {
			set.add(value);
		}
	}

	/**
	 * Get single asset type or a set of values
	 */
	public String getAssetType() {
		return getSummaryAsString(assetTypeSet);
	}

	/**
	 * Reduces a set to one display string: an empty set gives null, {"AES"} gives "AES", and
	 * {"AES", "DES"} gives "[AES, DES]" from the collection's toString, in sorted order.
	 */
	private String getSummaryAsString(SortedSet<String> set) {
				
		if (set == null) {
			return null;
		}
		if (set.isEmpty()) {
			return null;
		}
		if (set.size() == 1) {
			return set.first();
		} else {
			return set.toString();
		}
	}

	/**
	 * The same reduction for numbers: {128} gives "128", and {256, 128} gives "[128, 256]",
	 * because the set sorts numerically rather than as text.
	 */
	private String getSummaryIntegerAsString(SortedSet<Integer> set) {
		if (set == null) {
			return null;
		}
		if (set.isEmpty()) {
			return null;
		}
		if (set.size() == 1) {
			return Integer.toString(set.first());
		} else {
			return set.toString();
		}
	}

	public String getPrimitive() {
		return getSummaryAsString(primitiveSet);
	}

	public String getVariant() {
		return getSummaryAsString(variantSet);
	}

	public String getPrivateKeySize() {
		return getSummaryIntegerAsString(privateKeySizeSet);
	}

	public String getOid() {
		return getSummaryAsString(oidSet);
	}

	public String getDigestSize() {
		return getSummaryIntegerAsString(digestSizeSet);
	}

	public String getCryptoFunction() {
		return getSummaryAsString(cryptoFunctionSet);
	}

	public String getBlockSize() {
		return getSummaryIntegerAsString(blockSizeSet);
	}

	public String getMode() {
		return getSummaryAsString(modeSet);
	}

	public String getIsFinal() {
		return getSummaryIntegerAsString(isFinalSet);
	}

	/**
	 * Where the other getters return null for an empty set, this one substitutes INFERRED, so a
	 * caller cannot tell an absent library from a library stored under that same word.
	 */
	public String getLibrary() {
		String summaryAsString = getSummaryAsString(librarySet);
		if (summaryAsString == null) {
			return INFERRED;
		} else {
			return summaryAsString;
		}
	}

}
