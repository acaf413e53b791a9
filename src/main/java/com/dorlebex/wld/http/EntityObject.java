package com.dorlebex.wld.http;

/**
 * The server's reply envelope: a code (SUCCESS or an error number such as 3000, an expired user),
 * its message, and the reply's body.
 */
public class EntityObject<T> {
    /**
     * Only this code means the body is valid; OkUtils hands every other code to onFailure.
     */
    public static final int SUCCESS = 200;

    private int code;
    private String message;
    private T responseBody;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResponseBody() {
        return responseBody;
    }
}
