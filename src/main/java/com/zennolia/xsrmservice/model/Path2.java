package com.zennolia.xsrmservice.model;

public class Path2 {
}
