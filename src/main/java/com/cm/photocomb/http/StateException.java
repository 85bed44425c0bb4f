/*
 * Exception carrying a numeric exceptionCode alongside the message and cause of xUtils
 * BaseException, used by HttpBus to report failures. Constructors without a code leave
 * exceptionCode at 0, so a String first argument sets only the message. getExceptionCode returns
 * the stored code.
 */
package com.cm.photocomb.http;

import org.xutils.ex.BaseException;

public class StateException extends BaseException {
    private static final long serialVersionUID = 1L;

    public StateException() {
        super();
    }

    public StateException(String detailMessage) {
        super(detailMessage);
    }

    public StateException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public StateException(Throwable throwable) {
        super(throwable);
    }

    public StateException(long exceptionCode) {
        super();
        this.exceptionCode = exceptionCode;
    }

    public StateException(long exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public StateException(long exceptionCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.exceptionCode = exceptionCode;
    }

    public StateException(long exceptionCode, Throwable throwable) {
        super(throwable);
        this.exceptionCode = exceptionCode;
    }

    public long getExceptionCode() {
        return exceptionCode;
    }

    /**
     * long holds both the ExceptionCom constants and HTTP status codes.
     */
    private long exceptionCode;

}
