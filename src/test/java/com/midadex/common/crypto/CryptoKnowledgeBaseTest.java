/*
 * Loads the crypto knowledge base database from the class path through a mock task support and
 * queries it by language and name. CryptoKnowledgeBase is a process-wide instance, so the test
 * empties its map and calls confirmLoad itself before any query. Lookups are per language: a Java
 * name is unknown under cobol. Loading also writes an output under target-json-4, which the test
 * inspects.
 */
package com.midadex.common.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.common.test.MockEnvironment;
import com.midadex.common.test.MockInputAdapter;
import com.midadex.common.test.MockOutputAdapter;
import com.midadex.common.test.MockSupport;
import com.midadex.framework.constants.CoreConstants;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The crypto knowledge base shipped on the class path, loaded through the first commit's test support.
 */
class CryptoKnowledgeBaseTest implements CoreConstants {

	@Test
	void loadsTheShippedDatabaseAndAnswersForListedAndUnlistedApis() throws Exception {
		// The only input parameter is the database path, under the key SOURCE_KNOWLEDGE_BASE_DB.
		MockSupport support = new MockSupport(new MockInputAdapter("", Map.of(SOURCE_KNOWLEDGE_BASE_DB,
				"crypto/crypto-knowledge-base.db")), new MockOutputAdapter(), new MockEnvironment());
		CryptoKnowledgeBase ckb = CryptoKnowledgeBase.getInstance();
		// The base is loaded once a process: another test may have loaded it before.
		ckb.mapLanguageClassMethod.clear();
		ckb.confirmLoad(support);

		// A listed method and its class both count as names.
		assertTrue(ckb.isKbName("java", "javax.crypto.Cipher.getInstance"));
		assertTrue(ckb.isKbName("java", "javax.crypto.Cipher"));
		assertFalse(ckb.isKbName("java", "java.util.List.add"));
		assertFalse(ckb.isKbName("cobol", "javax.crypto.Cipher"));
		assertTrue(ckb.isAssumedClass("java", "javax.crypto.Cipher"));
		// Here the name comes first and the language second.
		assertTrue(ckb.containsMethodName("Crypto.Cipher.AES.new", "python"));
		// The python summary maps a package to its classes and each class or module to its
		// methods.
		assertEquals(Map.of("Crypto.Cipher", Set.of("Crypto.Cipher.AES"), "Crypto.Cipher.AES",
				Set.of("Crypto.Cipher.AES.encrypt", "Crypto.Cipher.AES.new"), "hashlib",
				Set.of("hashlib.md5", "hashlib.pbkdf2_hmac", "hashlib.sha256")), ckb.getClassMethodSummary("python"));

		assertTrue(support.getOutputMap().get("target-json-4").contains("\"javax.crypto.Cipher.doFinal\""));
		// Attributes of a listed method come back as bracketed lists when there are several, such
		// as two variants and two digest sizes.
		MethodAttributesSummary digest = ckb.getMethodAttributesSummary("java", "java.security.MessageDigest.getInstance", Map.of());
		assertEquals("[MD5, SHA-256]", digest.getVariant());
		assertEquals("hash", digest.getPrimitive());
		assertEquals("[128, 256]", digest.getDigestSize());
		// An unlisted method still yields a summary, with no variant and the library set to
		// inferred.
		MethodAttributesSummary unlisted = ckb.getMethodAttributesSummary("java", "java.util.List.add", Map.of());
		assertEquals(null, unlisted.getVariant());
		assertEquals("inferred", unlisted.getLibrary());
	}
}
