/*
 * Spacer declares no fields, constructors or methods; it only provides a type name.
 */
package com.zennolia.xsrmservice.render;

public class Spacer
{
}
