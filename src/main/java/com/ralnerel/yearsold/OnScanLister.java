/*
 * Callbacks through which ViewTouch reports scan start, error, completion and reset.
 */
package com.ralnerel.yearsold;

public interface OnScanLister {
	public void onScanStart();
	public void onScanError();
	public void onScanDone();
	public void reset();
}
