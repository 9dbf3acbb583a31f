/*
 * Int codes for a load state: loading 1, success 2, failure 3.
 */
package com.galvevia.Model;

public class LoadStatus {
	public static final int IS_LOADING = 1;
	public static final int LOAD_SUCCESS = 2;
	public static final int LOAD_FAIL = 3;
	
}
