// Stand-in for the JieLi RCSP library (not on Maven Central): an operation error.
package com.jieli.jl_rcsp.model.base;

public class BaseError {

    private final int code;
    private final String message;

    public BaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
