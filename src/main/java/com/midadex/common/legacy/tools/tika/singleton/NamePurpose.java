/*
 * An immutable title and purpose pair; both fields carry @Expose, so Gson serialization that
 * requires that annotation includes them.
 */
package com.midadex.common.legacy.tools.tika.singleton;

import com.google.gson.annotations.Expose;

public class NamePurpose {

	
    @Expose
    private final String title;
    @Expose
    private final String purpose;

    
    public NamePurpose(String title, String purpose) {
    	this.title = title;
    	this.purpose = purpose;
    }

}
