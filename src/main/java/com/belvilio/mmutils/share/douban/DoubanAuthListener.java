/*
 * Reports the authorization dialog's outcome: a code on completion, an error, or a cancellation.
 */
package com.belvilio.mmutils.share.douban;

public interface DoubanAuthListener {
    public void onComplete(String code);

    public void onError();

    public void onCancel();
}
