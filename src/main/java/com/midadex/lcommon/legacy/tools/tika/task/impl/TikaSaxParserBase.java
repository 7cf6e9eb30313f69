/*
 * Declares an empty public class with no fields or methods.
 */
package com.midadex.lcommon.legacy.tools.tika.task.impl;

public class TikaSaxParserBase {
}
