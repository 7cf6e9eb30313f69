package com.midadex.common.task.impl;

import com.midadex.common.compare.TextDifference;
import com.midadex.common.compare.TextDifferenceMap;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ChangeMap;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Compares the main source with the "source-text" input line by line. A differing line in the
 * first text is recorded with the run of lines in the second text up to where they line up again.
 */
public class CaptureTextDifferencesImpl implements CoreConstants, IStandaloneTask {

    /** The base change map. */
    final ChangeMap baseMap = new ChangeMap();

    @Override
    public TaskStatus execute(final ITaskSupport support) throws Exception {
        int lineNumber1;
        int lineNumber2;
        String text1;
        String text1a;
        String text2;
        String text2a;

        TextDifferenceMap listDifferences = new TextDifferenceMap();
        Map<String, SortedSet<String>> changesMap = new HashMap<>();

        List<String> list1 = getContentAsList(support.getSource().getStream());
        List<String> list2 = getContentAsList(support.getSupplementalFileInputStream("source-text"));

        // Both indexes advance together. Inside a difference only lineNumber2 moves ahead, which
        // keeps the second text realigned.
        for (lineNumber1 = 0, lineNumber2 = 0; hasNext(lineNumber1, lineNumber2, list1, list2); lineNumber1++, lineNumber2++) {

            // Progress output every 100000 lines of the first text.
            if ((lineNumber1 % 100000) == 0) {

                System.out.println(lineNumber1);

            }

            text1 = list1.get(lineNumber1);
            text2 = list2.get(lineNumber2);

            if (!text1.equals(text2)) {

                // Lookahead: the next lines decide whether the texts line up again. For example,
                // [a,b,c] against [a,B,c] records "b" paired with [B] at line 2. On the last line
                // of either text there is no next line, and the line alone is paired.
                final boolean lookahead = hasNext(lineNumber1 + 1, lineNumber2 + 1, list1, list2);
                text1a = lookahead ? list1.get(lineNumber1 + 1) : text2;
                text2a = lookahead ? list2.get(lineNumber2 + 1) : text2;
                List<String> insertion = new ArrayList<>();
                insertion.add(text2);
                // Collect lines of the second text until both texts line up again
                while (!text1a.equals(text2a)) {

                    insertion.add(text2a);
                    // Stops once either list has no line after the current ones.
                    if (!hasNext(lineNumber1 + 1, lineNumber2 + 1, list1, list2)) {
                        break;
                    }
                    lineNumber2++;
                    // text2a is refreshed only while a further line exists in the second text.
                    if (lineNumber2 < (list2.size() - 1)) {
                        text2a = list2.get(lineNumber2 + 1);
                    }

                }

                // The stored line number is 1-based.
                listDifferences.addTextDifference(text1, insertion, lineNumber1 + 1);

            } else {

                // Same - nothing to do

            }

        }

        // Groups the recorded second texts by first text. The TreeSet drops duplicates and sorts
        // them.
        for (String text : listDifferences.keySet()) {

            TextDifference td = listDifferences.get(text);

            final String change1 = td.getChange1();
            final String change2 = td.getChange2();

            if (!changesMap.containsKey(change1)) {
                changesMap.put(change1, new TreeSet<String>());
            }
            // A null change1 still gets a key, with an empty set.
            if (change1 != null) {
                changesMap.get(change1).add(change2);
            }
        }

        final PrintWriter out = support.getPrintWriter();

        final PrintWriter outJson1 = support.getSupplementalPrintWriter("target-json-1");
        final PrintWriter outJson2 = support.getSupplementalPrintWriter("target-json-2");

        out.print(GsonHelper.toJsonFormatted(listDifferences));
        outJson1.print(GsonHelper.toJsonFormatted(changesMap));

        for (String name : listDifferences.keySet()) {

            final TextDifference ld = listDifferences.get(name);

            // Keyed by the trimmed first text. Only the first line of the recorded second text is
            // kept.
            baseMap.put(ld.getText1().trim(), ld.getText2().get(0));

        }

        outJson2.print(GsonHelper.toJsonFormatted(baseMap));

        support.flushAndClose(out);
        support.flushAndClose(outJson1);
        support.flushAndClose(outJson2);

        return new TaskStatus();
    }

    /**
     * Checks for next.
     *
     * @param lineNumber1 the line number 1
     * @param lineNumber2 the line number 2
     * @param list1       the list 1
     * @param list2       the list 2
     *
     * @return true, if both line numbers are within their lists
     */
    private boolean hasNext(int lineNumber1, int lineNumber2, List<String> list1, List<String> list2) {
        if (lineNumber1 >= list1.size()) {
            return false;
        } else if (lineNumber2 >= list2.size()) {
            return false;
        }
        return true;
    }

    /**
     * Gets the content as list.
     *
     * @param stream the stream
     * @return the content as list
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private List<String> getContentAsList(InputStream stream) throws IOException {
        FileWalker fw = new FileWalker(stream);
        List<String> list = new ArrayList<>();
        while (fw.hasNext()) {
            list.add(fw.next());
        }
        return list;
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
