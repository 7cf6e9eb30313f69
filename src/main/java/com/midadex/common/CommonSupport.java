package com.midadex.common;

import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.metrics.TaskSupportImpl;

import java.io.IOException;

/**
 * Here we keep common support functions that may be requested by
 * transformation that are language independant.
 * 
 */
public class CommonSupport extends TaskSupportImpl {
    /**
     * Hands both adapters to TaskSupportImpl and declares its IOException.
     */
    public CommonSupport(IAdapterInput source, IAdapterOutput target)
            throws IOException {
        super(source, target);
    }

    /**
     * Empty hook for language-specific subclasses to override. Calling it on this class does
     * nothing.
     */
    public void addLanguageSpecificDataStructures(String rootPath,
            String fileName, String sectionName, String nameFile,
            String nameExt) throws IOException {
        // nothing to do in this implementation.
        // this method is for sub classes
    }
}
