package com.alvizo.cropdemo.mode;

public class Document {
}
