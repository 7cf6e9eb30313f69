/*
 * Stands in for a file output adapter in tests by sending writes to named in-memory entries of the
 * MockFileSystem returned by MockFileSystem.getInstance(), not to disk. Most output uses the entry
 * keyed "target": both setStream overloads fill it, getPrintWriter and save write to it, and
 * getTargetStream reads it back. The file name and path come from the mock file system, which
 * receives this adapter itself when asked for the name.
 */
package com.midadex.common.test;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.TaskUsage;
import com.midadex.framework.platform.independent.PrintWriterCrossPlatform;
import com.midadex.framework.utilities.exception.NotImplementedException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.attribute.FileTime;

import org.apache.commons.io.IOUtils;

public class MockOutputAdapter implements IAdapterOutput, CoreConstants {

    /**
     * Obtained the same way MockSupport obtains its instance, so whatever getInstance returns is
     * where the output of both classes ends up.
     */
    final MockFileSystem mockFileSystem;

    public MockOutputAdapter() {
        mockFileSystem = MockFileSystem.getInstance();
    }

    @Override
    public void setStream(InputStream inputStream) throws Exception {
        // Unlike the ASTDocument overload, clear is not called first, so the copied text goes into
        // whatever writer getStringWriter currently returns for "target". The incoming bytes are
        // decoded as UTF-8.
        StringWriter writer = mockFileSystem.getStringWriter("target");
        IOUtils.copy(inputStream, writer, "UTF-8");
        writer.flush();
    }

    public void setStream(ASTDocument dom) throws Exception {
        // Clear runs before the writer is fetched, so the serialized document is written after the
        // "target" entry has been cleared.
        mockFileSystem.clear("target");
        StringWriter writer = mockFileSystem.getStringWriter("target");
        writer.write(dom.serialize(true));
        writer.flush();
    }

    public void setExtension(String extension) throws Exception {
        throw new NotImplementedException();
    }

    @Override
    public String getExtension() throws Exception {
        throw new NotImplementedException();
    }

    public String getFileName() {
        // Passes this adapter to the mock file system, so the name depends on how that object
        // resolves this instance.
        return mockFileSystem.getFileName(this);
    }

    public TaskUsage getUsage() {
        throw new NotImplementedException();
    }

    @Override
    public String getFilePath() {
        // The path is derived from getFileName, so it changes whenever the mock file system's name
        // for this adapter changes.
        return mockFileSystem.getFilePath(this.getFileName());
    }

    public InputStream getTargetStream() {
        return mockFileSystem.getStream("target");
    }

    public String getEncoding() {
        throw new NotImplementedException();
    }

    public OutputStream getFileOutputStream() throws FileNotFoundException, IOException {
        throw new NotImplementedException();
    }

    public void setTargetFileName(String name) {
        throw new NotImplementedException();
    }

    public void setSuppressFileWrite(boolean suppress) {
        throw new NotImplementedException();
    }

    @Override
    public String getRootDirectory() {
        throw new NotImplementedException();
    }

    public boolean isProductionMode() {
        throw new NotImplementedException();
    }

    public boolean isValidating() {
        throw new NotImplementedException();
    }

    @Override
    public PrintWriter getPrintWriter() throws IOException {
        return mockFileSystem.getPrintWriter("target");
    }

    public PrintWriter getPrintWriterCrossPlatform() throws IOException {
        // The key here is getFilePath(), not "target", so text written through this writer lands
        // in a different entry than getPrintWriter() unless the path itself is "target".
        return new PrintWriterCrossPlatform(mockFileSystem.getStringWriter(this.getFilePath()));
    }

    @Override
    public PrintWriter getPrintWriter(String path) throws IOException {
        return mockFileSystem.getPrintWriter(path);
    }

    public PrintWriter getXMLPrintWriter() throws Exception {
        throw new NotImplementedException();
    }

    public PrintWriter getXMLPrintWriter(String relativePath) throws IOException {
        throw new NotImplementedException();
    }

    /**
     * Accepts the flag and does nothing with it, so callers can set it without an exception.
     */
    public void hasUpperCaseName(boolean hasUpperCaseName) {
    }

    public PrintWriter getPrintWriter(String path, boolean compressOutput) throws UnsupportedEncodingException, FileNotFoundException {
        throw new NotImplementedException();
    }

    public String getCanonicalPath(String relativePath) throws IOException {
        throw new NotImplementedException();
    }

    public File getFileWithoutEncodingConversion(String path) {
        throw new NotImplementedException();
    }

    public void close() {
        throw new NotImplementedException();
    }

    public boolean exists() {
        // Returns false whatever the mock file system holds.
        return false;
    }

    public FileTime getLastModificationDate() throws IOException {
        throw new NotImplementedException();
    }

    public void save(ASTDocument ast) throws IOException {
        // Writes only the serialized document element, through the "target" writer, and neither
        // flushes nor closes it, so any buffering in that writer decides when the text becomes
        // visible.
        getPrintWriter().print(ast.getDocumentElement().serialize(true));
    }
}
