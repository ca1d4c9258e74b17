/*
 * Callback base for a calendar view. Subclasses must handle date selection, while month changes,
 * view creation and long clicks default to doing nothing.
 */
package com.zalsalia.customcal.callback;

import android.view.View;

import java.util.Date;

public abstract class CustomCalListener {
    public abstract void onSelectDate(Date selectDate, View view);
    public void onChangeMonth(int month, int year) {}
    public void onCustomCalViewCreated() {}
    public void onLongClickDate(Date date, View v) {}
}
