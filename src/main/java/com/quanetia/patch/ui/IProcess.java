/*
 * Progress-reporting contract that worker threads and handlers call on a window.
 */
package com.quanetia.patch.ui;

public interface IProcess {

	public void setProcessValue(int value, String text);
	
	public void setProcessVisible(boolean flag);
	
	public void setProcessMin(int min);
	
	public void setProcessMax(int max);
	
}
