/*
 * Pairs an int code with a count; the constructor takes the code first, then the count.
 */
package com.oplus.postmanservice.self.event;

public class ResultEvent {
    public int count;
    public int code;

    public ResultEvent(int code, int count) {
        this.count = count;
        this.code = code;

    }

    public int getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

}
