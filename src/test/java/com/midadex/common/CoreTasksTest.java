/*
 * Runs the core copy and text tasks as workflow batches over two sources written before each test,
 * then reads what they wrote under the temporary folder. The training-set test reads the static
 * PROBED list, which Probe batches fill, so it clears that list first.
 */
package com.midadex.common;

import static com.midadex.framework.core.WorkflowTestSupport.PROBED;
import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.midadex.framework.core.WorkflowTestSupport.Probe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The copy and text tasks of the core, each run from a workflow.
 */
class CoreTasksTest {

	@TempDir
	Path dir;

	/**
	 * The nested a/B.java, which contains a tab, and the top-level C.java let the tests check
	 * folder structure, filtering and tab handling.
	 */
	@BeforeEach
	void sources() throws Exception {
		write(dir, "in/a/B.java", "one\n\ttwo\n");
		write(dir, "in/C.java", "c\n");
	}

	@Test
	void copyWithFilterCopiesOnlyFilesWhoseNameContainsIt() throws Exception {
		// The filter "B" matches only a/B.java, so C.java must not be copied.
		run(dir, batch("com.midadex.common.file.task.Copy", "in:java", "out:java", "filter", "B"));
		assertEquals("one\n\ttwo\n", read(dir, "out/a/B.java"));
		assertFalse(Files.exists(dir.resolve("out/C.java")));
	}

	@Test
	void detabifyReplacesEachTabWithFourSpaces() throws Exception {
		run(dir, batch("com.midadex.common.task.Detabify", "in:java", "out:java"));
		assertEquals("one\n    two\n", read(dir, "out/a/B.java"));
	}

	@Test
	void backCopyWritesUnderTheTargetParameter() throws Exception {
		// The target is an absolute path ending in a slash, and the folder structure below it is
		// kept.
		String back = dir.resolve("back").toString() + "/";
		run(dir, batch("com.midadex.common.file.task.BackCopy", "in:java", "out:java", "target", back));
		assertEquals("one\n\ttwo\n", read(dir, "back/a/B.java"));
	}

	@Test
	void copyStructureAndAddPackageToNameWriteUnderTargetPath() throws Exception {
		run(dir, batch("com.midadex.common.task.impl.CopyStructureImpl", "in:java", "out:java", "target-path", "tree")
				+ batch("com.midadex.common.task.impl.AddPackegeToNameImpl", "in:java", "out:java", "target-path", "flat"));
		assertEquals("one\n\ttwo\n", read(dir, "tree/a/B.java"));
		// AddPackegeToNameImpl folds the folder into the file name, so a/B.java becomes a.B.java.
		assertEquals("one\n\ttwo\n", read(dir, "flat/a.B.java"));
	}

	@Test
	void defineTrainingSetPublishesBothSetsToLaterBatches() throws Exception {
		// PROBED is shared across tests, so it is cleared to keep earlier records out of the
		// expected list.
		PROBED.clear();
		// DefineTrainingSet has no source folder. Each Probe batch records, for each file, the
		// value of its named parameter, and the expected list shows that both the target set and
		// the source set reach later batches.
		run(dir, batch("com.midadex.common.file.task.DefineTrainingSet", null, "train:trn", "source-training-set", "in/*.java")
				+ batch(Probe.class.getName(), "in:java", "x:java", "probe", "target-training-set")
				+ batch(Probe.class.getName(), "in:java", "x:java", "probe", "source-training-set"));
		assertEquals(List.of("C.java=/train/*.trn", "a/B.java=/train/*.trn", "C.java=in/*.java", "a/B.java=in/*.java"), PROBED);
	}

	@Test
	void legacyCopyAndCopyFlat() throws Exception {
		run(dir, batch("com.midadex.common.legacy.tools.task.Copy", "in:java", "cob:cbl")
				+ batch("com.midadex.common.legacy.tools.task.CopyFlat", "in:java", "flat:java", "filter", "B"));
		assertEquals("one\n\ttwo\n", read(dir, "cob/a/B.cbl"));
		// The legacy Copy changes the extension to cbl. CopyFlat drops the folder and appends a
		// newline, and its filter leaves out C.java.
		assertEquals("one\n\ttwo\n\n", read(dir, "flat/B.java"));
		assertFalse(Files.exists(dir.resolve("flat/C.java")));
	}

	@Test
	void copyMetricsSortsByExtension() throws Exception {
		write(dir, "src/PGM1.cobol", "X\n");
		write(dir, "src/MAP1.bms", "M\n");
		// "src:" and "out:" give no extension and the filter is empty. The outputs land under a
		// folder named by the upper-case extension, with the extension dropped and a newline
		// appended.
		run(dir, batch("com.midadex.common.legacy.tools.inventory.CopyMetricsImpl", "src:", "out:", "filter", "",
				"target-path", "metrics"));
		assertEquals("X\n\n", read(dir, "metrics/COBOL/PGM1"));
		assertEquals("M\n\n", read(dir, "metrics/BMS/MAP1"));
	}
}
