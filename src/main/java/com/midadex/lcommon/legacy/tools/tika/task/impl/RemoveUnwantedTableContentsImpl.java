/*
 * Filters merged table entries and renders them. It reads a TableMergeContent array from
 * "source-path" and keeps only entries whose level is numeric. The kept list is written as
 * formatted JSON to "target-json-3" and as an HTML table to "target-html-1". Each entry becomes
 * one block of rows, one row per key of its bit map, and its shared columns span the whole block.
 */
package com.midadex.lcommon.legacy.tools.tika.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.html.HtmlHelper;
import com.midadex.framework.html.HtmlRoot;
import com.midadex.framework.html.HtmlRow;
import com.midadex.framework.html.HtmlTable;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RemoveUnwantedTableContentsImpl implements IStandaloneTask, CoreConstants {

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		TableMergeContent[] tmcList = support.getOrCreateSupplementalJsonSource("source-path",
				TableMergeContent[].class);

		if (tmcList == null) {
			return new TaskStatus();
		}

		PrintWriter outJsonWriter = support.getSupplementalPrintWriter("target-json-3");
		PrintWriter outHtmlWriter = support.getSupplementalPrintWriter("target-html-1");

		List<TableMergeContent> modifiedTmcList = new ArrayList<>();

		for (TableMergeContent tmc : tmcList) {
			// StringUtils.isNumeric is false for null, empty or any non-digit text, so entries
			// with a blank or textual level are dropped.
			if (!StringUtils.isNumeric(tmc.getLev())) {
				// skip
			} else {
				modifiedTmcList.add(tmc);
			}
		}

		// Start converting to HTML
		HtmlRoot root = HtmlHelper.getRoot("Macro details table", outHtmlWriter);
		HtmlTable tableRegister = root.addTable("No", "LEV", "DEC", "HEX", "LABEL", "B", "Byte Length", "BIT", "MPU",
				"Name & Description");

		// count numbers the kept entries from 1, not by their positions in the source array.
		int count = 0;

		for (TableMergeContent mTmc : modifiedTmcList) {
			count++;
			HtmlRow row = tableRegister.addRow();

			// The row span equals the number of bit keys. For example, bits "0" and "1" give 2, so
			// the seven shared cells cover both bit rows.
			int length = mTmc.getBitDescMap().size();

			row.addCell().setAttribute("rowspan", length).addContent(count);
			row.addCell().setAttribute("rowspan", length).addContent(mTmc.getLev());
			row.addCell().setAttribute("rowspan", length).addContent(mTmc.getDec());
			row.addCell().setAttribute("rowspan", length).addContent(mTmc.getHex());
			row.addCell().setAttribute("rowspan", length).addContent(mTmc.getLabel());
			row.addCell().setAttribute("rowspan", length).addContent(mTmc.getB());
			row.addCell().setAttribute("rowspan", length).addContent(mTmc.getByteLength());

			for (String key : mTmc.getBitDescMap().keySet()) {
				// "@" is the key TableMergeContent uses for an empty bit column, so it is shown as
				// a blank cell.
				row.addCell().addContent(key.equalsIgnoreCase("@") ? "" : key);
				row.addCell().addContent(mTmc.getBitDescMap().get(key).getMpu());
				row.addCell().addContent(mTmc.getBitDescMap().get(key).getNameNDesc());

				// A new row is opened after each key, so the next key's three cells land below the
				// spanned cells rather than beside them.
				row = tableRegister.addRow();
			}
		}

		outJsonWriter.print(GsonHelper.toJsonFormatted(modifiedTmcList.toArray()));
		root.print();

		return new TaskStatus();

	}

	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}

}
