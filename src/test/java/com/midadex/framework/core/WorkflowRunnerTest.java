/*
 * Runs small workflows through WorkflowRunner in a temporary folder and checks the files they
 * leave behind. The tests cover how a target path is built from a source path, what happens to
 * missing parameters and missing input files, how parameters published by one batch reach later
 * batches, and how often a run-once task is called. Each test writes its inputs, builds the
 * workflow XML with the WorkflowTestSupport helpers, and reads back the results.
 */
package com.midadex.framework.core;

import static com.midadex.framework.core.WorkflowTestSupport.PROBED;
import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.midadex.framework.core.WorkflowTestSupport.Probe;
import com.midadex.framework.core.WorkflowTestSupport.ProbeOnce;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkflowRunnerTest {

	@TempDir
	Path dir;

	@Test
	void targetKeepsRelativePathWithTargetExtensionAndOnlyMatchingSourcesRun() throws Exception {
		write(dir, "in/a/B.java", "b\n");
		write(dir, "in/notes.md", "skipped\n");
		// The file in/a/B.java becomes out/a/B.txt: the path under the source root is kept and
		// only the extension changes. The file notes.md does not match ext java, so nothing is
		// written for it.
		run(dir, batch("com.midadex.common.file.task.Copy", "in:java", "out:txt", "filter", ""));
		assertEquals("b\n", read(dir, "out/a/B.txt"));
		assertFalse(Files.exists(dir.resolve("out/notes.txt")));
	}

	@Test
	void aParameterLeftOutReadsAsEmpty() throws Exception {
		write(dir, "in/a/B.java", "b\n");
		run(dir, batch("com.midadex.common.file.task.Copy", "in:java", "out:java"));
		assertEquals("b\n", read(dir, "out/a/B.java"));
	}

	@Test
	void aMissingSupplementalFileReachesTheTaskFallbackAndTheWorkflowGoesOn() throws Exception {
		write(dir, "in/a.c", "a");
		// Each of the first two batches names a supplemental file that does not exist. Neither
		// batch is expected to write its output, and the third batch still copies in/a.c to
		// copy/a.c.
		run(dir, batch("com.midadex.common.task.impl.CopyWithGraphFilterImpl", "in:c", "out:c", "source-rdf", "none.rdf")
				+ batch("com.midadex.lcommon.legacy.tools.tika.task.impl.MergeTableContentsImpl", null, null, "source-path", "none.json",
						"target-json-1", "merged.json")
				+ batch("com.midadex.common.file.task.Copy", "in:c", "copy:c", "filter", ""));
		assertFalse(Files.exists(dir.resolve("out/a.c")));
		assertFalse(Files.exists(dir.resolve("merged.json")));
		assertEquals("a", read(dir, "copy/a.c"));
	}

	@Test
	void publishedParametersReachLaterBatchesUnlessTheyGiveTheirOwn() throws Exception {
		write(dir, "in/A.txt", "a\n");
		// The second batch gives no target-path, so it takes the published value "global"; the
		// third batch gives "local" and writes there instead.
		run(dir, batch("com.midadex.common.task.GlobalParameters", "in:txt", "x:txt", "target-path", "global")
				+ batch("com.midadex.common.task.impl.CopyStructureImpl", "in:txt", "x:txt")
				+ batch("com.midadex.common.task.impl.CopyStructureImpl", "in:txt", "x:txt", "target-path", "local"));
		assertEquals("a\n", read(dir, "global/A.txt"));
		assertEquals("a\n", read(dir, "local/A.txt"));
	}

	@Test
	void runOnceTaskRunsOnceForItsBatch() throws Exception {
		write(dir, "in/A.txt", "a");
		write(dir, "in/B.txt", "b");
		// PROBED is static and shared by every run in the JVM, so it is emptied before this run.
		PROBED.clear();
		run(dir, batch(Probe.class.getName(), "in:txt", "out:txt", "probe", "p", "p", "1")
				+ batch(ProbeOnce.class.getName(), "in:txt", "out:txt", "probe", "p", "p", "2"));
		// Probe runs once for each of the two sources and reads p as 1. ProbeOnce runs only for
		// A.txt and reads p as 2.
		assertEquals(List.of("A.txt=1", "B.txt=1", "A.txt=2"), PROBED);
	}
}
