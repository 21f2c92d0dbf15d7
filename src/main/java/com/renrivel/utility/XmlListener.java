package com.renrivel.utility;

/**
 * Receives the outcome of a SendXmlAsync request on the UI thread: the reply body with the
 * request code passed to SendXmlAsync, or a message when the request timed out or failed.
 */
public interface XmlListener {
    public void onResponse(String response, int requestCode);

    public void onTimeOutErr(String message);
}
