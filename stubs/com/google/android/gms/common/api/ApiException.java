// Stand-in for Play services' API failure, carrying its status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int code;

    public ApiException(Status status) {
        super(status.code + ": " + status.getStatusMessage());
        this.code = status.code;
    }

    public int getStatusCode() {
        return code;
    }
}
