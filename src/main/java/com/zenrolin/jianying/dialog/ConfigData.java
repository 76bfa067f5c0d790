package com.zenrolin.jianying.dialog;

/**
 * The settings a configuration dialog hands to ConfigDialogListener.onSaveConfigData.
 */
public class ConfigData {
}
