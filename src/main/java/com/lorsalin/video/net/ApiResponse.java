/*
 * Gson fills these fields from the JSON; code starts at -1, so an answer without a code is never a
 * success.
 */
package com.lorsalin.video.net;

/** The app API's answer: {"code":0,"msg":"ok","data":..} or {"code":n,"msg":..,"error":{"code":n,"message":..}}. */
public class ApiResponse<T> {
    public int code = -1;
    public String msg;
    public T data;
    public Error error;

    public boolean isSuccess() {
        return code == 0;
    }

    public static class Error {
        public int code;
        public String message;
    }
}
