// Stand-in for FastBle's BleException (com.clj.fastble.exception), which no registry here serves:
// just a description of what went wrong on the stand-in "radio".
package com.clj.fastble.exception;

public class BleException {
    private final String description;

    public BleException(String description) { this.description = description; }

    public String getDescription() { return description; }

    @Override
    public String toString() { return "BleException{" + description + "}"; }
}
