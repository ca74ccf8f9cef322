/*
 * Callback that CustomSpinner calls when a changed value is committed.
 */
package com.zalrato.tuning.ui.util.listeners;

import java.util.EventListener;

public interface ISpinnerChangedListener extends EventListener {

    public void valueChanged();

}
