// Stand-in for the HTTP library com.lzy.okgo, which no registry here serves: written from
// PlayUtils's calls only. The GET goes out through okhttp3; callbacks come on the main thread.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a GET, its query built from the given parameters, through one shared okhttp3 client and
 * posts the body or failure to the main looper; init must run first, as it sets both statics.
 */
public class OkGo {

    private static OkHttpClient client;
    private static Handler handler;
    private final HttpUrl.Builder url;

    private OkGo(String url) {
        this.url = HttpUrl.get(url).newBuilder();
    }

    public static void init(Application application) {
        client = new OkHttpClient();
        handler = new Handler(application.getMainLooper());
    }

    public static OkGo get(String url) {
        return new OkGo(url);
    }

    public OkGo params(HttpParams params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        return this;
    }

    public void execute(StringCallback callback) {
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callback.onError(call, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    handler.post(() -> {
                        if (response.isSuccessful()) {
                            callback.onSuccess(body, call, response);
                        } else {
                            callback.onError(call, response, new IOException("HTTP " + response.code()));
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }
}
