/*
 * Dismiss listener that also receives a ConfigData object through onSaveConfigData.
 */
package com.zenrolin.jianying.dialog;

import android.content.DialogInterface;

public interface ConfigDialogListener extends DialogInterface.OnDismissListener {

    void onSaveConfigData(ConfigData cfgData);

}
