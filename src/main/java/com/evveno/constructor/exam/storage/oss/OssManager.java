/*
 * Wraps two OSS clients behind a lazily built singleton. Its constructor strips fragments from two
 * string resources to get the key pair, then builds one client for listing and URL signing and
 * another for uploads. listFiles hands SDK results to the main thread through mainHandler.
 * uploadFiles runs blocking puts on an AsyncTask and names each object with generateFileName.
 */
package com.evveno.constructor.exam.storage.oss;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.evveno.constructor.exam.App;
import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.manager.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OssManager {
    public static String accessKeyId = "";//key1
    public static String accessKeySecret = "";//key2

    // The stored resource values carry filler fragments that are stripped here
    private void loadKeys() {
        // Removes every occurrence of two fixed fragments from each resource value, one fragment
        // after the other. The constructor calls this first because the static fields start empty
        // and the credential provider is built from them.
        String key1 = App.getContext().getString(R.string.oss_key1);
        String key2 = App.getContext().getString(R.string.oss_key2);

        accessKeyId = key1.replace("29f", "");
        accessKeyId = accessKeyId.replace("uy7", "");
        accessKeySecret = key2.replace("iu9", "");
        accessKeySecret = accessKeySecret.replace("Xds", "");
    }


    // the SDK answers on its own threads; the listing is handed on to the main thread, as the upload's is
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both clients share one provider and configuration; the first serves listFiles and
     * getSignedUrl, and the second serves only uploads.
     */
    private final OSS shanghaiClient;
    private final OSS hangzhouClient;

    private OssManager() {
        loadKeys();
        OSSPlainTextAKSKCredentialProvider provider = new OSSPlainTextAKSKCredentialProvider(accessKeyId,
                accessKeySecret);
        ClientConfiguration conf = new ClientConfiguration();
        // Allows up to 3 retries, 15-second connect and socket timeouts, and CRC64 checks on
        // transfers.
        conf.setMaxErrorRetry(3);
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setHttpDnsEnable(false);
        conf.setCheckCRC64(true);
        shanghaiClient = new OSSClient(App.getContext(), endpoint("https://oss-cn-shanghai.aliyuncs.com"), provider, conf);
        hangzhouClient = new OSSClient(App.getContext(), endpoint("https://oss-cn-hangzhou.aliyuncs.com"), provider, conf);
    }

    // -Doss.endpoint points both clients at another OSS service (the tests and the start command use the one in stubs/)
    private static String endpoint(String aliyunEndpoint) {
        return System.getProperty("oss.endpoint", aliyunEndpoint);
    }

    /**
     * Holder idiom: the JVM runs the constructor once, on the first getInstance call, not when
     * OssManager itself loads.
     */
    private static class InstanceHolder{
        private static final OssManager INSTANCE = new OssManager();
    }

    public static OssManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * The key is the current milliseconds followed by the username when someone is logged in, else
     * the milliseconds alone. At 1234 ms for user1 it gives 1234user1, so two calls in the same
     * millisecond for the same user give the same key.
     */
    public String generateFileName(){
        String key;
        if(UserManager.getInstance().isLoggedIn()){
            key = System.currentTimeMillis() + UserManager.getInstance().getUser().getUsername();
        }else {
            key = System.currentTimeMillis() + "";
        }
        return key;
    }

    public void listFiles(String prefix, final Callback<List<FileItem>> callback){
        ListObjectsRequest request = new ListObjectsRequest();
        request.setBucketName("xiumao1314");
        request.setPrefix(prefix);
        // Only one response of up to 500 summaries is read, and no marker is sent to request
        // further pages.
        request.setMaxKeys(500);
        shanghaiClient.asyncListObjects(request, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
                // On failure the callback receives null on the main thread, so a caller tells
                // failure from an empty listing by checking for null.
                if (callback != null) {
                    mainHandler.post(() -> callback.onResult(null));
                }
            }

            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                if (callback != null) {
                    // Keep only objects directly under the prefix
                    int splitLength = prefix.isEmpty() ? 1 : prefix.split("/").length+1;
                    List<FileItem> items = new ArrayList<>();
                    for(OSSObjectSummary objectSummary : result.getObjectSummaries()){
                        String key = objectSummary.getKey();
                        String[] arr = key.split("/");
                        if(arr.length == splitLength){
                            FileItem item = new FileItem();
                            item.setName(arr[arr.length - 1]);
                            item.setKey(key);
                            items.add(item);
                        }
                    }
                    mainHandler.post(() -> callback.onResult(items));
                }
            }
        });
    }

    public String getSignedUrl(String key){
        String signedUrl = null;
        try {
            // The URL stays valid for 24*60*60 = 86400 seconds; on a ClientException the trace is
            // printed and null is returned.
            signedUrl = shanghaiClient.presignConstrainedObjectURL("xiumao1314", key, 24*60*60);
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return signedUrl;
    }

    public void uploadFiles(List<String> filePaths, Callback<List<String>> callback){
        UploadTask task = new UploadTask(callback);
        task.execute(filePaths);
    }

    private class UploadTask extends AsyncTask<List<String>, Integer, List<String>>{
        private final Callback<List<String>> callback;

        public UploadTask(Callback<List<String>> callback) {
            this.callback = callback;
        }

        @Override
        protected List<String> doInBackground(List<String>... lists) {
            // execute passes the single list as lists[0]; any further lists would be ignored.
            List<String> filePaths = lists[0];
            List<String> keys = new ArrayList<>();
            for(String filePath : filePaths){
                // Keys are collected in input order. A missing file or any failed put returns null
                // for the whole batch, even after earlier files were uploaded, and an empty input
                // returns an empty list.
                if(new File(filePath).exists()){
                    String key = generateFileName();
                    keys.add(key);
                    PutObjectRequest putObjectRequest = new PutObjectRequest("circleimg", key, filePath);
                    putObjectRequest.setCRC64(OSSRequest.CRC64Config.YES);
                    try {
                        hangzhouClient.putObject(putObjectRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }else{
                    return null;
                }
            }
            return keys;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            if(callback != null){
                callback.onResult(strings);
            }
        }
    }


}
