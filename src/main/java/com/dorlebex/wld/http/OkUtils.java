/*
 * Sends every backend call and file download through one shared OkHttpClient and posts each
 * outcome to the main thread. httpPhpGet builds a GET URL from the base, the caller's params and
 * the stored token, then parses the JSON reply with Gson. Only code SUCCESS reaches onSuccess;
 * everything else goes to onFailure. downLoadFile streams a body to disk, reporting progress per
 * chunk and then success. CommonUtils.init must have run first, because the token comes from
 * stored values.
 */
package com.dorlebex.wld.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorlebex.wld.utils.CommonUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Talks to the shop's PHP backend. Every reply is handed back on the main thread, since the
 * listeners touch views.
 */
public class OkUtils {
    /** System property that points the app at another backend than PhpParamsUtils.base_php. */
    public static final String BACKEND_PROPERTY = "wld.backend";
    /** Error numbers of this side: the server could not be reached, or its reply not read. */
    public static final int ERROR_NETWORK = -1;
    /**
     * Both codes are negative, unlike the server's codes such as 200 and 3000, so listeners can
     * tell a local failure from a server refusal.
     */
    public static final int ERROR_PARSE = -2;

    private static OkUtils instances;

    /**
     * One client for all calls lets OkHttp reuse its connection pool and threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized OkUtils getInstances() {
        if (instances == null) {
            instances = new OkUtils();
        }
        return instances;
    }

    /**
     * GETs the backend with the params and the stored token, and parses the reply into type, an
     * EntityObject of the listener's body type.
     */
    public <T> void httpPhpGet(Context context, Map<String, String> params, final Type type, final ResultCallBackListener<T> listener) {
        // The system property wins when set. HttpUrl.get throws IllegalArgumentException, on the
        // caller's thread, if the base is not a valid http or https URL.
        HttpUrl.Builder url = HttpUrl.get(System.getProperty(BACKEND_PROPERTY, PhpParamsUtils.base_php)).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        // Added after the params; it is an empty string when no token is stored.
        url.addQueryParameter("token", CommonUtils.getToken());
        // enqueue returns at once. Both callbacks below run on an OkHttp worker thread, which is
        // why results go through onMain.
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                failure(listener, ERROR_NETWORK, "网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                final EntityObject<T> entity;
                try {
                    // Gson reads the reply into the caller's type; malformed JSON, or a body that
                    // doesn't fit the type, throws and becomes ERROR_PARSE.
                    entity = gson.fromJson(response.body().string(), type);
                } catch (Exception e) {
                    failure(listener, ERROR_PARSE, "数据解析失败");
                    return;
                } finally {
                    // Runs on every path, including the early return, so the response is always
                    // closed.
                    response.close();
                }
                if (entity == null) {
                    failure(listener, ERROR_PARSE, "数据解析失败");
                } else if (entity.getCode() != EntityObject.SUCCESS) {
                    // The server's own code and message pass through, e.g. 3000 for an expired
                    // user.
                    failure(listener, entity.getCode(), entity.getMessage());
                } else {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(entity);
                        }
                    });
                }
            }
        });
    }

    private static void failure(final ResultCallBackListener<?> listener, final int code, final String message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, message);
            }
        });
    }

    /**
     * Downloads url into dir/fileName, telling the progress as a fraction of the length.
     */
    public void downLoadFile(String url, final String fileName, final String dir, final ReqProgressCallBack<File> callBack) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadFailure(callBack, String.valueOf(ERROR_NETWORK), "下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (!response.isSuccessful()) {
                    response.close();
                    downloadFailure(callBack, String.valueOf(response.code()), "下载失败");
                    return;
                }
                final File file = new File(dir, fileName);
                // contentLength is -1 when the server sends no length; the fraction then stays 0.
                final long total = body.contentLength();
                try (InputStream in = body.byteStream()) {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // With total 16384 and two full 8192-byte reads, the fractions are 0.5
                            // then 1.0; shorter reads give more steps.
                            final float fraction = total > 0 ? done * 1.0f / total : 0;
                            // One post per chunk. fraction is a fresh final on each pass, so each
                            // Runnable reports its own step.
                            onMain(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onProgress(fraction, total);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    downloadFailure(callBack, String.valueOf(ERROR_NETWORK), "下载失败");
                    return;
                }
                // Posted after both streams are closed, so the file is complete on disk. It is
                // queued on the same main looper after every progress post, so it arrives last.
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(file);
                    }
                });
            }
        });
    }

    private static void downloadFailure(final ReqProgressCallBack<File> callBack, final String code, final String message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(code, message);
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
