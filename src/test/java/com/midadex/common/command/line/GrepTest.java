/*
 * Runs Grep.main in-process and checks what it prints: each matching line prefixed by its file
 * name, for a single file or for a folder searched down into subfolders, and a usage line when the
 * argument count is wrong.
 */
package com.midadex.common.command.line;

import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GrepTest {

	@TempDir
	Path dir;

	/**
	 * Redirects System.out to a buffer for the call and restores it in finally, even when main
	 * throws; line separators become \n so expectations hold on any platform.
	 */
	private String grep(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			Grep.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8").replace(System.lineSeparator(), "\n");
	}

	@Test
	void printsWholeLineMatchesOfAFileOrOfEveryFileInAFolder() throws Exception {
		write(dir, "a.txt", "AES key\nAES\n");
		write(dir, "sub/b.txt", "uses AES here\n");
		// Only the line that is exactly AES is printed, not AES key, so the pattern must match the
		// whole line.
		assertEquals("a.txt | AES\n", grep(dir.resolve("a.txt").toString(), "AES"));
		String all = grep(dir.toString(), ".*AES.*");
		// Three lines: both lines of a.txt and the one in sub/b.txt.
		assertEquals(3, all.split("\n").length);
		assertEquals(true, all.contains("b.txt | uses AES here\n"));
	}

	@Test
	void wrongArgumentsPrintUsage() throws Exception {
		assertEquals("Usage grep <file-path> <regex>\n", grep("only-one"));
	}
}
