/*
 * Runs one HTTP POST off the main thread and hands its text result to an ObdeLixGameCallback.
 * doInBackground passes the stored url and parameter list to NetManager.HttpPost on a worker
 * thread. onPostExecute then runs on the main thread and chooses failure or success from that
 * result.
 */
package com.obdelix.game.lib.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obdelix.game.lib.callback.ObdeLixGameCallback;

import java.util.List;

public class NetAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 网络请求参数—URL
     */
    private String url;

    /**
     * 网络请求参数—List键值对
     */
    private List list;

    /**
     * 从网络请求到数据之后的回调接口
     */
    private ObdeLixGameCallback callback;

    /**
     * @param context 上下文
     * @param url 网络请求参数—URL
     * @param list 网络请求参数—List键值对
     * @param callback 从网络请求到数据之后的回调接口
     */
    public NetAsyncTask(Context context, String url, List list ,
                        ObdeLixGameCallback callback) {
        this.context = context;
        this.list = list;
        this.url = url;
        this.callback = callback;
    }

    // 方法1：onPreExecute（） 
    // 作用：执行 线程任务前的操作
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    // 方法3：onPostExecute（）
    // 作用：接收线程任务执行结果、通过回调返回结果
    @Override
    protected void onPostExecute(String result) {
        // 结果为空则回调失败，否则回调成功
        if (result == null || TextUtils.isEmpty(result)) {

            // TextUtils.isEmpty is also true for null, so a null and a zero-length response both
            // end here. This class never calls onObdeLixGameCancel, and callback must not be null
            // or this line throws on the main thread.
            callback.onObdeLixGameFailure();

        } else {
            callback.onObdeLixGameSucess(result);

        }
    }

    // 方法2：doInBackground（）
    // 作用：接收输入参数、执行任务中的耗时操作、返回 线程任务执行的结果
    @Override
    protected String doInBackground(Void... params) {
        // 获取从网络请求到的数据
        String result = NetManager.HttpPost(url, list);
        System.out.println("result=" + result);
        return result;
    }

}
