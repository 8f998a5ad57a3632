/*
 * Plain data holder for a positioned token: its kind, text (empty by default), label, width, box
 * edges, grid cell and owning Element.
 */
package com.zennolia.xsrmservice.render;

public class Token{

	public int kind;
	public String text="", label;
	public double width;
	public double left, right, top, bottom;
	public int row, column;
    public Element owner;

    public Token(int kind) {
        this.kind = kind;
    }
}
