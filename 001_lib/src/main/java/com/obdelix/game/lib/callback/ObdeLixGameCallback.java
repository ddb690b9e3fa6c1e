/*
 * How a request's outcome reaches the game: success with the server's body, failure, or cancel.
 */
package com.obdelix.game.lib.callback;

/**
 * 网络请求结果的回调接口，在主线程上调用
 */
public interface ObdeLixGameCallback {

    /**
     * @param result 服务端返回的内容
     */
    void onObdeLixGameSucess(String result);

    void onObdeLixGameFailure();

    void onObdeLixGameCancel();
}
