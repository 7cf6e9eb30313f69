package com.midadex.common.text;

/**
 * Wraps a StringBuffer and appends a line break after each appended string.
 */

public class LinedStringBuffer {
  private final StringBuffer sb = new StringBuffer();
  
  public void append(final String s) {
    sb.append(s);
    sb.append("\n");
  }
  
  public String getText() {
    return sb.toString();
  }
  
  /**
   * Returns the live buffer itself, so text appended through it gets no trailing line break.
   */
  public StringBuffer getStringBuffer() {
    return sb;
  }
}
