/*
 * Test-side task support that hands a MockInputAdapter and MockOutputAdapter to TaskSupportImpl
 * and redirects supplemental inputs and outputs to the in-memory MockFileSystem. Named
 * supplemental entries live under the key "name/sourceName" built by combineNames. A test seeds
 * them with addSource or addNamedSource, and the code under test reads them back through
 * getNamedSupplementalSource, getOrCreateNamedSupplementalJsonSource or
 * getNamedSupplementalTargetStream. Parameter lookups go to the input adapter, main output shares
 * the "target" key used by MockOutputAdapter, and getOutputMap lets a test collect every entry's
 * text after a run.
 */
package com.midadex.common.test;

import com.google.gson.Gson;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.enumeration.ReportingMode;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.metrics.CurrentStatus;
import com.midadex.framework.metrics.GraphParameters;
import com.midadex.framework.metrics.TaskSupportImpl;
import com.midadex.framework.utilities.FileWalker;
import com.midadex.framework.utilities.StreamUtilities;
import com.midadex.framework.utilities.exception.NotImplementedException;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MockSupport extends TaskSupportImpl   {

    final MockFileSystem mockFileSystem;
    private final MockInputAdapter source;
    private final MockOutputAdapter target;
    /**
     * Returned by getFileName until setSourceFileName replaces it.
     */
    private String sourceFileName = "MockFile";

    /**
     * Keeps typed references to the adapters besides handing them to the base class, so getSource
     * and getTarget return these exact mock objects.
     */
    public MockSupport(MockInputAdapter source, MockOutputAdapter target, IEnvironment params) {
        super(source, target);
        mockFileSystem = MockFileSystem.getInstance();
        this.source = source;
        this.target = target;
    }

    public InputStream getNamedSupplementalSource(String name, String sourceName) throws FileNotFoundException {
        // The key joins both names, for example name "config" and sourceName "a.json" give
        // "config/a.json".
        return mockFileSystem.getInputStream(combineNames(name, sourceName));
    }

    public String getName() {
        throw new NotImplementedException();
    }

    @Override
    public Graph getGraphMain() {
        throw new NotImplementedException();
    }

    public Graph getGraphImports() {
        throw new NotImplementedException();
    }

    public Graph getGraphCalls() {
        throw new NotImplementedException();
    }

    public Graph getGraphAPI() {
        throw new NotImplementedException();
    }

    public Graph getGraphIncludes() {
        throw new NotImplementedException();
    }

    public PrintWriter getOutHtmlCode() throws IOException {
        throw new NotImplementedException();
    }

    @Override
    public IAdapterInput getSource() {
        return source;
    }

    @Override
    public IAdapterOutput getTarget() {
        return target;
    }

    public String getFilePath(String base, String ext) throws IOException {
        throw new NotImplementedException();
    }

    @Override
    public String getFileName() {
        return sourceFileName;
    }

    public Vertex getModuleVertex() {
        throw new NotImplementedException();
    }

    public String getTargetFilePath(String rootPath, String fileName, String sectionName, String nameFile, String ext) throws IOException {
        throw new NotImplementedException();
    }

    public void addLanguageSpecificDataStructures(String rootPath, String fileName, String sectionName, String nameFile, String nameExt) throws IOException {
        throw new NotImplementedException();
    }

    public void saveTrainingSet() throws IOException {
        // Nothing to save in the mock
    }

    /**
     * Copying an empty stream into the "target" entry writes no characters but does flush its
     * writer; any exception from setStream is swallowed.
     */
    public void addCurrentToTrainingSet(String type, ASTElement elem, ReportingMode mode) {
        try {
            target.setStream(new ByteArrayInputStream(new byte[0]));
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public InputStream getSupplementalFileInputStream(String name) {
        return mockFileSystem.getInputStream(name);
    }

    public Reader getSupplementalFileReader(String name) throws IOException {
        // An in-memory entry takes priority; only when the name is absent is the parameter value
        // used as a real disk path. The reader decodes with the platform default charset, and a
        // missing disk file makes FileReader throw FileNotFoundException.
        if (mockFileSystem.containsFile(name)) {
            InputStream inputStream = mockFileSystem.getInputStream(name);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            return inputStreamReader;
        }
        else {
            String path = getParameterValue(name);
            CoreLogger.showStatus("Accessing File Reader", path);
            // A null parameter value makes new File throw NullPointerException here.
            return new FileReader(new File(path));
        }
    }

    public TaskStatus getStatus() {
        throw new NotImplementedException();
    }

    @Override
    public PrintWriter getNamedSupplementalPrintWriter(String name, String fName) throws IOException {
        // Uses the same "name/fName" key as getNamedSupplementalSource, so a test can read back
        // what was written here with the same pair of names.
        return mockFileSystem.getPrintWriter(combineNames(name, fName));
    }

    @Override
    public PrintWriter getSupplementalPrintWriter(String name) throws IOException {
        return mockFileSystem.getPrintWriter(name);
    }

    public FileWalker getFileWalker() throws UnsupportedEncodingException {
        throw new NotImplementedException();
    }

    public PrintWriter getPrintWriter(String fileName, String... prolog) throws IOException {
        throw new NotImplementedException();
    }

    public Map<String, Graph> fragmentGraph(Graph graph) {
        throw new NotImplementedException();
    }

    @Override
    public PrintWriter getPrintWriter() throws IOException {
        // Same "target" key as MockOutputAdapter.getPrintWriter(), so output written through
        // either object ends up in one entry.
        return mockFileSystem.getPrintWriter("target");
    }

    public GraphParameters getGraphVariablesParameters() {
        throw new NotImplementedException();
    }

    public GraphParameters getGraphLocalCallsParameters() {
        throw new NotImplementedException();
    }

    public GraphParameters getGraphLocalCicsParameters() {
        throw new NotImplementedException();
    }

    public GraphParameters getGraphLocalIncludesParameters() {
        throw new NotImplementedException();
    }

    public GraphParameters getGraphLocalLogicParameters() {
        throw new NotImplementedException();
    }

    public GraphParameters getGraphLocalGotoParameters() {
        throw new NotImplementedException();
    }

    public GraphParameters getGraphLocalSSAParameters() {
        throw new NotImplementedException();
    }

    public TaskSupportImpl setGraphmlFileDir(String fileName) {
        throw new NotImplementedException();
    }

    public TaskSupportImpl setRdfFileDir(String fileName) {
        throw new NotImplementedException();
    }

    public String getGraphFileDir() {
        throw new NotImplementedException();
    }

    public String getRdfFileDir() {
        throw new NotImplementedException();
    }

    public PrintWriter getOutGeneral(String path, String ext) throws IOException {
        throw new NotImplementedException();
    }

    public PrintWriter getPrintWriter(String path) throws IOException {
        return mockFileSystem.getPrintWriter(path);
    }

    public void addSource(String name, StringBuffer sb) {
        // The buffer is converted to a string at call time, so later appends to sb are not seen in
        // the stored source.
        mockFileSystem.addSource(name, sb.toString());
    }

    public void addNamedSource(String name1, String name2, String text) {
        mockFileSystem.addSource(combineNames(name1, name2), text);
    }

    private String combineNames(String name1, String name2) {
        // No separator cleanup is done: "a/" and "b" give "a//b", and a null part becomes the text
        // "null" through string concatenation.
        return name1 + "/" + name2;
    }

    public boolean isTargetPopulated() throws IOException {
        // Looks up the entry named by the target adapter's file path, not the fixed "target" key
        // that setStream fills.
        return mockFileSystem.isPopulated(getTarget().getFilePath());
    }

    public Map<String, String> getOutputMap() {
        // Builds a fresh map on each call, holding each entry's text as it stands now; later
        // writes do not change a map already returned.
        Map<String, String> map = new HashMap<>();
        for (String key : mockFileSystem.getFileNames()) {
            map.put(key, mockFileSystem.getStringFrom(key));
        }
        return map;
    }

    @Override
    public String getParameterValue(String name) {
        return source.getParameterValue(name);
    }

    public void setSourceFile(File f) {
        throw new NotImplementedException();
    }

    public void setTargetFile(File file) {
        throw new NotImplementedException();
    }

    public void setCurrentState(CurrentStatus.Action terminate, Graph graphModule) {
        throw new NotImplementedException();
    }

    /**
     * Nothing is created: an absent key yields null. Gson also returns null when the stored text
     * is empty, so null here does not prove the key was missing.
     */
    public <T> T getOrCreateNamedSupplementalJsonSource(final String name, Class<T> clazz, String sourceName) {
        String key = combineNames(name, sourceName);
        if (mockFileSystem.containsFile(key)) {
            String s = mockFileSystem.getStringFrom(key);
            Gson gson = new Gson();
            return gson.fromJson(s, clazz);
        }
        return null;
    }

    public InputStream getNamedSupplementalTargetStream(String name, String sourceName) throws FileNotFoundException {
        String key = combineNames(name, sourceName);
        // Returns null rather than throwing when the key is missing, despite the declared
        // FileNotFoundException.
        if (mockFileSystem.containsFile(key)) {
            String s = mockFileSystem.getStringFrom(key);
            return StreamUtilities.stringToInputStream(s);
        }
        return null;
    }

    public int getPassNumber() {
        // Returns pass 1 on every call, so code that branches on later passes only runs its
        // first-pass path under this mock.
        return 1;
    }

    public void setSourceStream(InputStream streamStream) {
        source.setStream(streamStream);
    }

    public InputStream getTargetStream() {
        return mockFileSystem.getStream("target");
    }

    public PrintWriter getLocalPrintWriter(String name) {
        return mockFileSystem.getPrintWriter(name);
    }

    public void flush() {
        mockFileSystem.flush();
    }

    @Override
    public String getSupplementalFileCanonicalPath(String name) throws IOException {
        // A value starting with "../" is resolved against the working directory, and backslashes
        // become slashes, so a path like C:\w\x comes back as C:/w/x. Only the forward-slash
        // prefix is matched, so "..\" falls through to getSupplementalFile. A null parameter value
        // makes startsWith throw NullPointerException.
        String parameterPath = source.getParameterValue(name);
        if (parameterPath.startsWith("../")) {
            File f = new File(parameterPath);
            return f.getCanonicalPath().replace("\\", "/");
        }
        File supplementalFile = getSupplementalFile(name);
        if (supplementalFile != null) {
            return supplementalFile.getCanonicalPath().replace("\\", "/");
        }
        // Null means neither the "../" branch nor getSupplementalFile produced a file.
        return null;
    }

    public void setSourceFileName(String fileName) {
        this.sourceFileName = fileName;
    }
}
