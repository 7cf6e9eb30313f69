/*
 * Builds a small XML call-graph document in memory and hands it to a mock input adapter. It pairs
 * that with a mock output adapter in a task support object, then reads the source back from the
 * support object as a stream. The stream is parsed into an AST document, whose root element is
 * converted to a nested map and printed as formatted JSON. Nothing is asserted, so the result must
 * be checked on the console.
 */
package com.midadex.framework.utilities.json;

import com.midadex.common.test.MockInputAdapter;
import com.midadex.common.test.MockOutputAdapter;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.enumeration.JsonParserMode;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.metrics.TaskSupportImpl;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementing the constants interface lets ROOT be used unqualified.
 */
class JsonUtilsTest implements CoreConstants {

  private static final String _SOURCE_PATH =
      "/Users/devuser/git/cmt-core/common/src/test/resource/json-generation/example-1.xml";

  void test() {

    Map<String, String> parameters = new HashMap<>();
    parameters.put(ROOT, "");
    parameters.put("source-path", _SOURCE_PATH);

    // Fragments are appended without line breaks, so the leading spaces end up as whitespace
    // between tags on one line.
    StringBuffer sb = new StringBuffer();
    // The XML declaration must come first, before any whitespace, or parsing fails.
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    sb.append("<result>");
    sb.append("    <functions>");
    sb.append("        <fid_encryptmessage>");
    sb.append("            <name value=\"encryptMessage\" />");
    sb.append("            <calls>");
    // These two sibling item elements share a name and differ only in target and line, so the
    // printed JSON shows how repeated elements are represented.
    sb.append("                <item>");
    sb.append("                    <source value=\"fid_encryptMessage\" />");
    sb.append("                    <target value=\"fid_cipher.getinstance\" />");
    sb.append("                    <location>");
    sb.append("                        <file value=\"JavaCipherDemo.java\" />");
    sb.append("                        <line value=\"20\" />");
    sb.append("                    </location>");
    sb.append("                </item>");
    sb.append("                <item>");
    sb.append("                    <source value=\"fid_encryptMessage\" />");
    sb.append("                    <target value=\"fid_cipher.xxxx\" />");
    sb.append("                    <location>");
    sb.append("                        <file value=\"JavaCipherDemo.java\" />");
    sb.append("                        <line value=\"21\" />");
    sb.append("                    </location>");
    sb.append("                </item>");
    sb.append("            </calls>");
    sb.append("        </fid_encryptmessage>");
    sb.append("    </functions>");
    sb.append("</result>");
    // The XML text and the parameter map both go into the mock input adapter.
    IAdapterInput input = new MockInputAdapter(sb.toString(), parameters);
    IAdapterOutput output = new MockOutputAdapter();
    ITaskSupport support = new TaskSupportImpl(input, output);

    IAdapterInput source = support.getSource();
    InputStream stream = source.getStream();

    // The stream is parsed before conversion because xml2treeMap works on the DOM's root element,
    // here result.
    ASTDocument ast = new ASTDocument(stream);

    Map<String, Object> map = JsonUtils.xml2treeMap(ast.getDocumentElement(),
        JsonParserMode.DEFAULT);
    String json = GsonHelper.toJsonFormatted(map);
    System.out.println(json);
  }

}
