/*
 * Shared constants: a debug switch and the extension's identifying name.
 */
package com.evtetec.extensions.device;

public class Consts {

  public static final boolean DEBUG = false;

  public static final String EXT_NAME = "com.evtetec.extensions.device";

}
