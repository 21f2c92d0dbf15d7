package com.renrivel.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renrivel.utils.Utility;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

/**
 * The bus location poll: like SendXmlAsync, it POSTs the JSON body (GET when empty) and hands the
 * reply to listener.onResponseLocation, or a message to listener.onTimeOutErrLocation, on the UI
 * thread. It never shows a dialog, since ctx may be a Service (GetBusLocation); the boolean
 * callers pass (always false) is not used.
 */
public class SendLocationXmlAsync extends AsyncTask<Void, Void, String> {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    static {
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
    }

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
        Request.Builder builder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(jsonBody)) {
            builder.post(RequestBody.create(JSON, jsonBody));
        }
        try {
            Response response = client.newCall(builder.build()).execute();
            if (!response.isSuccessful()) {
                errMessage = "Server error " + response.code() + ". Please try again.";
                return null;
            }
            return response.body().string();
        } catch (SocketTimeoutException e) {
            errMessage = "Request timed out. Please try again.";
        } catch (IOException e) {
            errMessage = "Unable to reach the server. Please try again.";
        }
        return null;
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
