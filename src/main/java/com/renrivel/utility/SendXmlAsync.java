package com.renrivel.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renrivel.customer.R;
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
 * Sends one request to the server: the JSON body is POSTed as application/json, or a GET is made
 * when the body is empty. The reply body reaches listener.onResponse(body, requestCode) on the UI
 * thread; a time-out, a failed connection or a non-2xx reply reaches listener.onTimeOutErr.
 * While it runs a non-cancelable progress dialog is shown on ctx if showProgress is true.
 */
public class SendXmlAsync extends AsyncTask<Void, Void, String> {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    static {
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
    }

    private String url;
    private String jsonBody;
    private XmlListener listener;
    private Context ctx;
    private boolean showProgress;
    private int requestCode;
    private ProgressDialog pd;
    private String errMessage;

    public SendXmlAsync(String url, String jsonBody, XmlListener listener, Context ctx,
                        boolean showProgress, int requestCode) {
        this.url = url;
        this.jsonBody = jsonBody;
        this.listener = listener;
        this.ctx = ctx;
        this.showProgress = showProgress;
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            pd = new ProgressDialog(ctx);
            pd.setMessage(ctx.getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        Utility.log("SendXmlAsync", "request " + url + " : " + jsonBody);
        try {
            return fetch(url, jsonBody);
        } catch (IOException e) {
            errMessage = e.getMessage();
            return null;
        }
    }

    /**
     * POSTs the JSON body to the URL (a GET when it is empty) and returns the reply body; an
     * IOException carries the message for the user.
     */
    static String fetch(String url, String jsonBody) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(jsonBody)) {
            builder.post(RequestBody.create(JSON, jsonBody));
        }
        Response response;
        try {
            response = client.newCall(builder.build()).execute();
        } catch (SocketTimeoutException e) {
            throw new IOException("Request timed out. Please try again.");
        } catch (IOException e) {
            throw new IOException("Unable to reach the server. Please try again.");
        }
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Server error " + response.code() + ". Please try again.");
        }
        return response.body().string();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (result == null) {
            Utility.log_error("SendXmlAsync", url + " : " + errMessage);
            listener.onTimeOutErr(errMessage);
        } else {
            Utility.log("SendXmlAsync", "response " + url + " : " + result);
            listener.onResponse(result, requestCode);
        }
    }
}
