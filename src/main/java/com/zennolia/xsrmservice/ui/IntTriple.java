/*
 * Mutable holder for three int values, with public fields only.
 */
package com.zennolia.xsrmservice.ui;

public class IntTriple {

	public int first;
	public int second;
	public int third;
}
