/*
 * Starts a local HTTP server from GenAiStub before each test and stops it after, and runs the rule
 * summary tasks against its /generate address. The expected texts show the prompt value and a word
 * count of what was sent, so they reveal how each task cuts the rule file.
 */
package com.midadex.common.legacy.tools.geani;

import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import genai.GenAiStub;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rule summaries, against the text-generation stand-in on this machine.
 */
class ConvertRuleToSummaryTest {

	@TempDir
	Path dir;

	HttpServer server;
	String url;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port, read back for the URL.
		server = GenAiStub.start(0);
		url = "http://localhost:" + server.getAddress().getPort() + "/generate";
		// Two rules, each headed by a Rule Name line with a name and a bracketed argument; one
		// line holds a run of spaces.
		write(dir, "in/set.rule", "Rule Name: R1(a)\nIf amount > 10 then   approve\nRule Name: R2(b)\nreject all\n");
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void summarisesTheWholeFile() throws Exception {
		run(dir, batch("com.midadex.common.legacy.tools.geani.ConvertRuleToSummary", "in:rule", "x:x", "parameter-prompt-value", "p1",
				"parameter-prompt-url-value", url, "target-path", "out"));
		// The whole file goes in one request: 14 words once the spaces collapse, with the returned
		// text cut off after R2(b.
		assertEquals("[p1] 14 words: Rule Name: R1(a) If amount > 10 then approve Rule Name: R2(b", read(dir, "out/set.rule"));
	}

	@Test
	void summarisesEachRule() throws Exception {
		run(dir, batch("com.midadex.common.legacy.tools.geani.ConvertRuleToSummaryComplete", "in:rule", "x:x", "parameter-prompt-value",
				"p2", "parameter-prompt-url-value", url, "target-path", "all.txt"));
		// Each rule goes in its own request under a starred header of its name, its Rule Name line
		// replaced by IF and the argument: IF(a) If amount > 10 then approve is 7 words, IF(b)
		// reject all is 3.
		assertEquals("\n\n*******R1*******\n\n[p2] 7 words: IF(a) If amount > 10 then approve\n\n*******R2*******\n\n"
				+ "[p2] 3 words: IF(b) reject all", read(dir, "all.txt"));
	}
}
