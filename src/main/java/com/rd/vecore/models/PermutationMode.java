/*
 * How media are arranged; only combination mode is defined.
 */
package com.rd.vecore.models;

public enum PermutationMode {
    COMBINATION_MODE
}
