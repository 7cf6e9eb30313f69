package com.midadex.common.crypto;

import com.google.gson.annotations.Expose;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.metrics.ITaskSupport;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.sqlite.SQLiteDataSource;

/**
 * Single shared instance; its data is filled by confirmLoad, not by the constructor.
 */
public class CryptoKnowledgeBase implements CoreConstants {

	private static final CryptoKnowledgeBase _this = new CryptoKnowledgeBase();

	/**
	 * Prevent instantiation; force use of static getInstance() method
	 */
	private CryptoKnowledgeBase() {

	}

	/**
	 * Return single instance of the knowledgebase
	 */
	public final static CryptoKnowledgeBase getInstance() {
		return _this;
	}

	@Expose
	private final SortedMap<String, SortedMap<String, List<MethodAttributes>>> cryptoMethods = new TreeMap<>();

	@Expose
	final SortedMap<String, SortedMap<String, SortedSet<String>>> mapLanguageClassMethod = new TreeMap<>();

	@Expose
	final SortedMap<String, SortedSet<String>> mapAssumedClasses = new TreeMap<>();
	
	private static final String _CRYPTO_CIPHER = "crypto.cipher";

	/**
	 * Load knowledge base data
	 */
	private void loadKB(ITaskSupport support) {
		// Get name of supplied default database
		String kbFilePath = support.getParameterValue(SOURCE_KNOWLEDGE_BASE_DB);
		// The ":resource:" form makes the SQLite driver open the database from the classpath, not
		// the file system.
		String connectionString = "jdbc:sqlite::resource:" + kbFilePath;

		// Open sqlite database
		SQLiteDataSource dataSource = new SQLiteDataSource();
		dataSource.setUrl(connectionString);
		try (Connection con = dataSource.getConnection()) {

			// Load data
			SortedMap<Integer, String> mapPrimitive = getLookupTable(con, "DS_primitives");
			SortedMap<Integer, String> mapVariant = getLookupTable(con, "DS_variants");
			SortedMap<Integer, String> mapMode = getLookupTable(con, "DS_modes");
			SortedMap<Integer, String> mapCryptoFunction = getLookupTable(con, "DS_cryptoFunctions");
			SortedMap<Integer, String> mapAssetType = getLookupTable(con, "DS_assetTypes");

			PreparedStatement statement = con.prepareStatement("SELECT language,library,name,primitive,variant,mode,cryptoFunction,assetType,"
					+ "parameter1,parameter2,publicKeySize,privateKeySize,blockSize,digestSize,oid,isFinal,rowid" + " from DS_apis");
			ResultSet rs = statement.executeQuery();

			// Process records
			while (rs.next()) {

				// Language is lowercased on load, so lookups must pass the language in lowercase.
				String language = StringUtils.lowerCase(trim(rs.getString(1)));
				String library = trim(rs.getString(2));
				String rawName = trim(rs.getString(3));
				// getInt returns 0 for SQL NULL, so a missing key becomes 0 and its lookup is null
				// unless the table has a key 0; missing sizes and flags are stored as 0, not null.
				Integer fkPrimitive = rs.getInt(4);
				Integer fkVariant = rs.getInt(5);
				Integer fkMode = rs.getInt(6);
				Integer fkCryptoFunction = rs.getInt(7);
				Integer fkAssetType = rs.getInt(8);
				String parameter1 = trim(rs.getString(9));
				String parameter2 = trim(rs.getString(10));
				Integer publicKeySize = rs.getInt(11);
				Integer privateKeySize = rs.getInt(12);
				Integer blockSize = rs.getInt(13);
				Integer digestSize = rs.getInt(14);
				String oid = trim(rs.getString(15));
				Integer isFinal = rs.getInt(16);
				Integer rowid = rs.getInt(17);
				
				// Special case: names starting with crypto.cipher are renamed to Crypto.Cipher
				String name;
				// The match is case-sensitive; "crypto.cipher.AES" becomes "Crypto.Cipher.AES",
				// while "Crypto.cipher" is kept unchanged.
				if (rawName != null && rawName.startsWith(_CRYPTO_CIPHER)) {
					name = "Crypto.Cipher" + StringUtils.substringAfter(rawName, _CRYPTO_CIPHER);
				} else {
					name = rawName;
				}

				MethodAttributes ma = new MethodAttributes();
				ma.setLanguage(language);
				ma.setLibrary(library);
				ma.setMethodName(name);
				ma.setPrimitive(trim(mapPrimitive.get(fkPrimitive)));
				ma.setVariant(trim(mapVariant.get(fkVariant)));
				ma.setMode(trim(mapMode.get(fkMode)));
				ma.setCryptoFunction(trim(mapCryptoFunction.get(fkCryptoFunction)));
				ma.setAssetType(trim(mapAssetType.get(fkAssetType)));
				ma.setParameter1(trim(parameter1));
				ma.setParameter2(trim(parameter2));
				ma.setPublicKeySize(publicKeySize);
				ma.setPrivateKeySize(privateKeySize);
				ma.setBlockSize(blockSize);
				ma.setDigestSize(digestSize);
				ma.setOid(oid);
				ma.setIsFinal(isFinal);
				ma.setRowid(rowid);

				if (language != null && name != null) {
					// Need to save language methodname for lookup
					if (!cryptoMethods.containsKey(language)) {
						cryptoMethods.put(language, new TreeMap<>());
					}
					if (!cryptoMethods.get(language).containsKey(name)) {
						cryptoMethods.get(language).put(name, new ArrayList<>());
					}
					// Several rows with the same language and name all accumulate in one list.
					cryptoMethods.get(language).get(name).add(ma);
				}

			}

			// At this point the knowledgebase data is loaded
			// The second two maps are built up semi-heuristically
			finalizeKB();

			// Close data base file-handle
			con.close();

		} catch (Exception e) {
			// A failure is only printed; maps keep whatever was loaded so far and the caller gets
			// no exception.
			e.printStackTrace();
		}
	}

	/**
	 * Cleanup string for comparisons
	 */
	private String trim(String s) {
		if (s == null) {
			return null;
		}
		// Besides trimming ends, runs of inner whitespace collapse to one space, so "AES  CBC"
		// compares equal to "AES CBC".
		return StringUtils.normalizeSpace(s.trim());
	}

	/**
	 * Generate additional mappings in order to work with flat data.
	 * 
	 * NOTE: static/class distinction is not easily made
	 */
	private void finalizeKB() {

		// Create map of admitted classes by langauge
		for (String language : cryptoMethods.keySet()) {
			SortedSet<String> setClasses = new TreeSet<>();
			mapAssumedClasses.put(language, setClasses);

			SortedMap<String, List<MethodAttributes>> mapEntries = cryptoMethods.get(language);
			SortedSet<String> names = new TreeSet<>(mapEntries.keySet());
			List<String> nameList = new ArrayList<>(names);

			// A prefix of a method, followed by a member variable reference is assumed to
			// be an instance method
			for (int p = 1; p < nameList.size(); p++) {
				String prev = nameList.get(p - 1);
				String current = nameList.get(p);
				if (current.contains(prev + ".")) {
					setClasses.add(prev);
				}
			}
		}

		// Create map of langauge-class-methods
		for (String language : cryptoMethods.keySet()) {
			TreeMap<String, SortedSet<String>> mapClass = new TreeMap<>();

			// Populate map of classes and their methods
			mapLanguageClassMethod.put(language, mapClass);
			SortedMap<String, List<MethodAttributes>> mapEntries = cryptoMethods.get(language);
			Set<String> keySet = mapEntries.keySet();
			for (String entry : keySet) {
				if (entry.contains(".")) {
					// The class candidate is everything before the last dot;
					// "Crypto.Cipher.AES.new" gives "Crypto.Cipher.AES". Both branches group the
					// entry the same way, whether or not the class has its own entry.
					String classCandidate = StringUtils.substringBeforeLast(entry, ".");
					if (keySet.contains(classCandidate)) {
						// Explicitly defined entry/class combination
						if (!mapClass.containsKey(classCandidate)) {
							mapClass.put(classCandidate, new TreeSet<>());
						}
						mapClass.get(classCandidate).add(entry);
					} else {
						// Inferred class
						if (!mapClass.containsKey(classCandidate)) {
							mapClass.put(classCandidate, new TreeSet<>());
						}
						mapClass.get(classCandidate).add(entry);
					}
				} else {
					// There is no class association
				}
			}
		}
	}

	/**
	 * Load a lookup table
	 * 
	 * @throws SQLException
	 */
	private SortedMap<Integer, String> getLookupTable(Connection con, String table) throws SQLException {
		SortedMap<Integer, String> map = new TreeMap<>();
		PreparedStatement statement = con.prepareStatement("select * from " + table);
		ResultSet rs = statement.executeQuery();
		while (rs.next()) {
			Integer pk = rs.getInt(1);
			String value = rs.getString(2);
			// Rows with a null value are skipped; column 1 is the key, column 2 the value.
			if ((value != null) & (pk != null)) {
				map.put(pk, value);
			}
		}
		return map;
	}

	/**
	 * Determine if a method name is in the database
	 * 
	 * TODO: consider adding: maps(language,methodName) add symmetric names for
	 * overloaded calls...
	 */
	public boolean isKbName(String language, String methodPath) {
		if (methodPath != null) {
			// The "jar" language accepts any non-null path without consulting the knowledge base.
			if (language.equals("jar")) {
				return true;
			}

			SortedMap<String, List<MethodAttributes>> methodSet = cryptoMethods.get(language);
			if (methodSet != null) {
				if (cryptoMethods.get(language).containsKey(methodPath)) {
					return true;
				} else {
					// Class match rule, means "all matches are valid"
					if (mapLanguageClassMethod.get(language).containsKey(methodPath)) {
						return true;
					} else {
						return false;
					}
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Return a complete set of attributes for this language/methodPath
	 * 
	 * @param language   Language for which methods
	 * @param methodPath Method name
	 * @param argValues
	 * @return Summary for update
	 */
	public MethodAttributesSummary getMethodAttributesSummary(String language, String methodPath, Map<Integer, List<String>> argValues) {
		MethodAttributesSummary mas = new MethodAttributesSummary();
		SortedMap<String, List<MethodAttributes>> mapLanguage = cryptoMethods.get(language);
		if (mapLanguage != null) {
			List<MethodAttributes> list = cryptoMethods.get(language).get(methodPath);
			// Special case, the API is not explicitly in the knowledge base
			if (list == null) {
				// Purely inferential, no info available.
			} else {
				for (MethodAttributes ma : list) {
					mas.addLanguage(ma.getLanguage());
					mas.addLibrary(ma.getLibrary());
					mas.addMethodName(ma.getMethodName());
					mas.addPrimitive(ma.getPrimitive());
					mas.addVariant(ma.getVariant());
					mas.addMode(ma.getMode());
					mas.addCryptoFunction(ma.getCryptoFunction());
					mas.addAssetType(ma.getAssetType());
					mas.addParameter1(ma.getParameter1());
					mas.addParameter2(ma.getParameter2());
					mas.addPublicKeySize(ma.getPublicKeySize());
					mas.addPrivateKeySize(ma.getPrivateKeySize());
					mas.addBlockSize(ma.getBlockSize());
					mas.addDigestSize(ma.getDigestSize());
					mas.addOid(ma.getOid());
					mas.addIsFinal(ma.getIsFinal());
				}
			}
		}
		return mas;
	}

	/**
	 * Get map with classes and their methods for a language
	 */
	public SortedMap<String, SortedSet<String>> getClassMethodSummary(String language) {
		SortedMap<String, SortedSet<String>> result = mapLanguageClassMethod.get(language);
		if (result != null) {
			// The internal map itself is returned, so changes made by the caller alter the
			// knowledge base; an unknown language gets a new empty map.
			return result;
		} else {
			return new TreeMap<>();
		}
	}

	/**
	 * Get all known methods for a language
	 */
	public SortedSet<String> getAllMethods(String languageName, ITaskSupport support) {
		// Only names grouped under a class, that is names containing a dot, are returned; undotted
		// names are left out.
		SortedMap<String, SortedSet<String>> mapClass = mapLanguageClassMethod.get(languageName);
		SortedSet<String> allMethods = new TreeSet<>();

		if (mapClass != null) {
			for (String key : mapClass.keySet()) {
				allMethods.addAll(mapClass.get(key));
			}
		} else {
			// An unknown language reports an error and yields an empty set.
			support.showError("Valid Language Expeccted", languageName);
		}
		return allMethods;
	}

	/**
	 * Load knowledge base data
	 */
	public void confirmLoad(ITaskSupport support) throws IOException {
		// An empty class map means not yet loaded, so loading and writing the JSON copy to
		// "target-json-4" happen once; if loading yields no languages, every call loads again.
		if (mapLanguageClassMethod.isEmpty()) {
			loadKB(support);			
			PrintWriter outJsonKb = support.getSupplementalPrintWriter("target-json-4");
			outJsonKb.print(GsonHelper.toJsonFormatted(this));
			support.flushAndClose(outJsonKb);
		}
	}

	/**
	 * Determine if symbol table was properly found in the knowledge base
	 * 
	 * @param name     Class name
	 * @param language langauge
	 * @return
	 */
	public boolean containsClassName(String name, String language) {
		if (mapLanguageClassMethod.containsKey(language)) {
			return mapLanguageClassMethod.get(language).containsKey(name);
		}
		return false;
	}

	/**
	 * Determine if symbol table was properly found in the knowledge base
	 * 
	 * @param name
	 * @param language
	 * @return
	 */
	public boolean containsMethodName(String name, String language) {
		if (cryptoMethods.containsKey(language)) {
			return cryptoMethods.get(language).containsKey(name);
		}
		return false;
	}

	/**
	 * Determine if this java, python class is instance based
	 * 
	 * @param language Language in question
	 * @param name     Class name
	 * @return true if an admitted instance based method
	 */
	public boolean isAssumedClass(String language, String name) {
		if (mapAssumedClasses.containsKey(language)) {
			return mapAssumedClasses.get(language).contains(name);
		}
		return false;
	}

}
