package ru.yandex.common.model;

/**
 * The states of a OneResponseModel: 0 is idle, 1 and 2 are in progress, 4 holds a result, and 3
 * and 5 to 11 end a request without one.
 */
public class State {

    public static final int IDLE = 0;
    public static final int STARTED = 1;
    public static final int LOADING = 2;
    public static final int CANCELLED = 3;
    public static final int RESULT = 4;
    public static final int NETWORK_ERROR = 5;
    public static final int HTTP_ERROR = 6;
    public static final int PARSE_ERROR = 7;
    public static final int EMPTY_RESPONSE = 8;
    public static final int TIMEOUT = 9;
    public static final int SERVER_ERROR = 10;
    public static final int UNKNOWN_ERROR = 11;

    public static final String[] STRING = {"IDLE", "STARTED", "LOADING", "CANCELLED", "RESULT",
            "NETWORK_ERROR", "HTTP_ERROR", "PARSE_ERROR", "EMPTY_RESPONSE", "TIMEOUT", "SERVER_ERROR",
            "UNKNOWN_ERROR"};
}
