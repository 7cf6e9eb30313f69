/*
 * Parses a workflow XML file and runs its batches one after another. Each batch gets one task
 * instance, which is run once per selected source file. A batch's parameters come from its child
 * elements. globalParameters lives as long as the runner and carries values that tasks publish to
 * later batches. Every run gets a fresh input adapter and output adapter, and the output's writers
 * are closed after each run.
 */
package com.midadex.framework.core;

import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.metrics.TaskSupportImpl;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.standalone.ParameterSettings;
import com.midadex.framework.standalone.SortedName2ParameterSettings;
import com.midadex.framework.utilities.log.TimeDateUtilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs a workflow file (.xrt). Each batch element, in document order, runs the task its class
 * attribute names on each source file under the root-directory of its source child with its ext;
 * the target is the same relative path under the target child's root-directory, with the target
 * ext. Every other child is a parameter, given by its name and value attributes. Relative paths
 * are read under the workflow file's directory.
 */
public class WorkflowRunner implements IEnvironment {

	private final SortedName2ParameterSettings globalParameters = new SortedName2ParameterSettings();
	/** Set by the workflow element's attribute validating="true". */
	private boolean validating;

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			CoreLogger.println("Usage WorkflowRunner <workflow.xrt>");
			return;
		}
		new WorkflowRunner().run(new File(args[0]));
	}

	public void run(File workflow) throws Exception {
		String root = workflow.getAbsoluteFile().getParent();
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(workflow);
		validating = Boolean.parseBoolean(document.getDocumentElement().getAttribute("validating"));
		// Matches batch elements at any depth, in document order.
		NodeList batches = document.getElementsByTagName("batch");
		for (int i = 0; i < batches.getLength(); i++) {
			runBatch(root, (Element) batches.item(i));
		}
	}

	private void runBatch(String root, Element batch) throws Exception {
		String className = batch.getAttribute("class");
		// One instance serves every file of the batch, so any state it keeps carries over from one
		// file to the next; the class needs a no-argument constructor.
		Object task = Class.forName(className).getDeclaredConstructor().newInstance();
		CoreLogger.println("Running " + className);

		Element source = null;
		Element target = null;
		SortedName2ParameterSettings localParameters = new SortedName2ParameterSettings();
		// Text and comment nodes are skipped; if source or target appears more than once, the last
		// one is kept.
		for (Node node = batch.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				Element child = (Element) node;
				if (child.getTagName().equals("source")) {
					source = child;
				} else if (child.getTagName().equals("target")) {
					target = child;
				} else {
					localParameters.put(child.getAttribute("name"), new ParameterSettings(child.getAttribute("value"), null));
				}
			}
		}

		File sourceRoot = source == null ? new File(root) : resolve(root, source.getAttribute("root-directory"));
		List<File> files = new ArrayList<>();
		if (source != null && sourceRoot.isDirectory()) {
			String ext = source.getAttribute("ext");
			// An empty ext lists every file, and the search goes into subdirectories. Sorting
			// fixes the order, so a run's index matches its entry in cases.
			files.addAll(FileUtils.listFiles(sourceRoot, ext.isEmpty() ? null : new String[] { ext }, true));
			Collections.sort(files);
		}
		List<File> runs = files;
		boolean runOnce = task instanceof IStandaloneTask && ((IStandaloneTask) task).isRunOnce();
		// With no files, a batch without a source, or with a run-once task, still runs once with a
		// null file. A run-once task that has files sees only the first sorted file. Any other
		// batch whose source yields no files runs nothing.
		if (files.isEmpty() && (source == null || runOnce)) {
			runs = Collections.singletonList(null);
		} else if (runOnce) {
			runs = files.subList(0, 1);
		}

		String targetDirectory = target == null ? "" : target.getAttribute("root-directory");
		String targetExt = target == null ? "" : target.getAttribute("ext");
		// With no target element this resolves to the workflow file's directory.
		File targetRoot = resolve(root, targetDirectory);
		List<String> cases = new ArrayList<>();
		// cases lists all files even when only the first one is run; a run with a null file never
		// reads it.
		for (File file : files) {
			cases.add(FileAdapterInput.relativePath(sourceRoot, file));
		}
		for (int run = 0; run < runs.size(); run++) {
			File file = runs.get(run);
			FileAdapterInput input = new FileAdapterInput(root, sourceRoot, file, localParameters, globalParameters);
			File targetFile = null;
			if (file != null) {
				CoreLogger.println("[" + new SimpleDateFormat(TimeDateUtilities.LOGFILE_DATE_FORMAT).format(new Date())
						+ "] Processing File Path: " + input.getFullPath());
				String relativePath = cases.get(run);
				// A target ext replaces the source extension: "sub/a.cbl" with ext "json" becomes
				// "sub/a.json" under the target root.
				targetFile = new File(targetRoot, targetExt.isEmpty() ? relativePath
						: FilenameUtils.removeExtension(relativePath) + "." + targetExt);
			}
			FileAdapterOutput output = new FileAdapterOutput(targetDirectory, targetRoot, targetExt, targetFile);
			try {
				// Standalone tasks get the list of all files, this run's index and the run count
				// through TaskSupportImpl.
				if (task instanceof IFrameworkGraphene) {
					((IFrameworkGraphene) task).execute(input, output, this);
				} else {
					((IStandaloneTask) task).execute(new TaskSupportImpl(input, output, cases, run, runs.size()));
				}
			} finally {
				// Writers are closed even when the task throws; the exception then ends the whole
				// workflow, and the remaining files and batches are skipped.
				output.close();
			}
		}
	}

	@Override
	public boolean isValidating() {
		return validating;
	}

	private static File resolve(String root, String path) {
		File file = new File(path);
		return file.isAbsolute() ? file : new File(root, path);
	}
}
