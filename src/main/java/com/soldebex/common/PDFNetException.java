/*
 * A checked exception with only a message; OptionsBase throws it for unparsable JSON.
 */
package com.soldebex.common;

public class PDFNetException extends Exception {
  public PDFNetException(String message) {
    super(message);
  }
}
