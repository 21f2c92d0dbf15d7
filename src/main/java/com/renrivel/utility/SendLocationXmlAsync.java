package com.renrivel.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.renrivel.utils.Utility;

import java.io.IOException;

/**
 * The bus location poll: like SendXmlAsync, it POSTs the JSON body (GET when empty) and hands the
 * reply to listener.onResponseLocation, or a message to listener.onTimeOutErrLocation, on the UI
 * thread. It never shows a dialog, since ctx may be a Service (GetBusLocation); the boolean
 * callers pass (always false) is not used.
 */
public class SendLocationXmlAsync extends AsyncTask<Void, Void, String> {

    private String url;
    private String jsonBody;
    private XmlListenerLocation listener;
    private String errMessage;

    public SendLocationXmlAsync(String url, String jsonBody, XmlListenerLocation listener,
                                Context ctx, boolean showProgress) {
        this.url = url;
        this.jsonBody = jsonBody;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return SendXmlAsync.fetch(url, jsonBody);
        } catch (IOException e) {
            errMessage = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result == null) {
            Utility.log_error("SendLocationXmlAsync", url + " : " + errMessage);
            listener.onTimeOutErrLocation(errMessage);
        } else {
            listener.onResponseLocation(result);
        }
    }
}
