/*
 * Gender codes as int constants: Male 1, Female 2, UniSex 3.
 */
package com.galvevia.Model;

public class GenderType {
	public static final int Male = 1;
	public static final int Female = 2;
	public static final int UniSex = 3;
}
