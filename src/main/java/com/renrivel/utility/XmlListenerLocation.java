package com.renrivel.utility;

/**
 * Receives the outcome of a SendLocationXmlAsync request on the UI thread.
 */
public interface XmlListenerLocation {
    public void onResponseLocation(String result);

    public void onTimeOutErrLocation(String result);
}
