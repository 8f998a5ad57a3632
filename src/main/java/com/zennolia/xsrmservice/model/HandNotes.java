package com.zennolia.xsrmservice.model;

public class HandNotes {
}
