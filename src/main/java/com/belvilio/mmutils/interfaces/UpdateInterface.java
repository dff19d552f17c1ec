/*
 * Callback that UpdateProgressDialog invokes to stop the running download when the dialog
 * detaches.
 */
package com.belvilio.mmutils.interfaces;

public interface UpdateInterface {

	public void stopDownload();
}
