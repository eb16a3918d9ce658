/*
 * Callback pair for a two-button alert, one method per button.
 */
package com.ixdeno.cityofottawahelper.utils;

public interface AlertPopupListener {
    public void positiveButtonClick();

    public void nagativeButtonClick();
}
