/*
 * Callbacks for back presses, returning a boolean, and share-button clicks.
 */
package com.example.lovetearcher.ui;

public interface OnBackClickListener {
    public boolean onBackClick();

    void onShareButtonClick();
}
