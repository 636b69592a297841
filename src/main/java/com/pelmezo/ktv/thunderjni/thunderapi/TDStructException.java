/*
 * Checked exception that keeps only the message; the error code isn't stored.
 */
package com.pelmezo.ktv.thunderjni.thunderapi;

public class TDStructException extends Exception {

  public TDStructException(int errorCode, String errorMsg) {

    super(errorMsg);
  }
}
