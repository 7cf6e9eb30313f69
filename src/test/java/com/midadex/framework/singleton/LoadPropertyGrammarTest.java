/*
 * Runs LoadPropertyGrammar on one properties file and checks that the GrammarServer singleton then
 * holds it under the file's base name, cobol. The spaces around "=" are dropped from the value
 * read for other.
 */
package com.midadex.framework.singleton;

import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadPropertyGrammarTest {

	@TempDir
	Path dir;

	@Test
	void loadsEachGrammarUnderItsFileName() throws Exception {
		write(dir, "in/cobol.properties", "keyword=IF\nother = THEN\n");
		run(dir, batch("com.midadex.common.grammar.task.LoadPropertyGrammar", "in:properties", "x:x"));
		assertEquals("THEN", GrammarServer.getInstance().propertyListGrammars.get("cobol").getProperty("other"));
	}
}
