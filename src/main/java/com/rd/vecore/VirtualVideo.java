package com.rd.vecore;

/**
 * Part of the SDK's public API; the code here uses it as a type only.
 */
public class VirtualVideo {
}
