package com.garrobex.xutils3lib.api.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * A server reply {status, result, errorMessage, data}; data has the type the request asked for.
 */
public class ServerResponse<T> {
    private String status;
    private String result;
    private String errorMessage;
    private T data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Parses the reply, reading data as dataClass.
     */
    public static ServerResponse<?> fromJson(String json, Class<?> dataClass) {
        return new Gson().fromJson(json, TypeToken.getParameterized(ServerResponse.class, dataClass).getType());
    }
}
