/*
 * Helpers for workflow tests: they write text files under a test folder, wrap batch XML into a
 * workflow file, and run it with WorkflowRunner. They then read back text files or the first sheet
 * of a workbook. Probe and ProbeOnce are standalone tasks that append to the shared PROBED list,
 * so a test can see which sources a task ran on and in what order.
 */
package com.midadex.framework.core;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Writes files and workflows under a test folder, runs workflows and reads their results.
 */
public class WorkflowTestSupport {

	/**
	 * Filled by Probe.execute in call order, and kept for the life of the JVM, so tests clear it
	 * before a run.
	 */
	public static final List<String> PROBED = new ArrayList<>();

	/** Records each source it runs on, with the value of the parameter that its "probe" names. */
	public static class Probe implements IStandaloneTask {
		public TaskStatus execute(ITaskSupport support) {
			// The "probe" parameter holds the name of another parameter, and that parameter's
			// value is recorded. With probe=p and p=1, source A.txt adds "A.txt=1".
			PROBED.add(support.getShortFilePath() + "=" + support.getParameterValue(support.getParameterValue("probe")));
			return new TaskStatus();
		}

		public boolean isRunOnce() {
			return false;
		}

		public boolean isAlwaysExecute() {
			return false;
		}
	}

	public static class ProbeOnce extends Probe {
		@Override
		public boolean isRunOnce() {
			return true;
		}
	}

	public static void write(Path dir, String relativePath, String text) throws IOException {
		Path file = dir.resolve(relativePath);
		// Creates any missing parent folders, so nested paths such as in/a/B.java can be written
		// in one call.
		Files.createDirectories(file.getParent());
		Files.writeString(file, text, StandardCharsets.UTF_8);
	}

	public static String read(Path dir, String relativePath) throws IOException {
		return Files.readString(dir.resolve(relativePath), StandardCharsets.UTF_8);
	}

	/** The rows of the workbook's first sheet, each as its cells joined by "|", numbers as "#n". */
	public static List<String> readXlsx(Path dir, String relativePath) throws IOException {
		List<String> rows = new ArrayList<>();
		try (Workbook workbook = WorkbookFactory.create(dir.resolve(relativePath).toFile())) {
			for (Row row : workbook.getSheetAt(0)) {
				List<String> cells = new ArrayList<>();
				for (Cell cell : row) {
					// Numbers are cast to long, so 1.0 reads as "#1" and any fraction is dropped;
					// other cells use Cell.toString.
					cells.add(cell.getCellType() == CellType.NUMERIC ? "#" + (long) cell.getNumericCellValue() : cell.toString());
				}
				rows.add(String.join("|", cells));
			}
		}
		return rows;
	}

	/** Runs the batches, given as XML, as the workflow wf.xrt in the folder. */
	public static void run(Path dir, String batches) throws Exception {
		// Each call overwrites wf.xrt in the folder.
		write(dir, "wf.xrt", "<workflow>" + batches + "</workflow>");
		new WorkflowRunner().run(new File(dir.toFile(), "wf.xrt"));
	}

	public static String batch(String className, String source, String target, String... parameters) {
		StringBuilder sb = new StringBuilder("<batch class=\"" + className + "\">");
		if (source != null) {
			// A source or target is given as "root:ext". The root is taken before the first colon
			// and the ext after it, so "in:java" gives in and java. A string without a colon
			// throws ArrayIndexOutOfBoundsException.
			sb.append("<source root-directory=\"" + source.split(":")[0] + "\" ext=\"" + source.split(":", 2)[1] + "\"/>");
		}
		if (target != null) {
			sb.append("<target root-directory=\"" + target.split(":")[0] + "\" ext=\"" + target.split(":", 2)[1] + "\"/>");
		}
		// Parameters are name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < parameters.length; i += 2) {
			sb.append("<parameter name=\"" + parameters[i] + "\" value=\"" + parameters[i + 1] + "\"/>");
		}
		return sb.append("</batch>").toString();
	}
}
