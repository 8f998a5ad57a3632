package com.zennolia.xsrmservice.model;

public class Marker2 {
}
