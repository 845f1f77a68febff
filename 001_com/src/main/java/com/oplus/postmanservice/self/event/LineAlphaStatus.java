/*
 * Carries one status string, set at construction and read back through getStatus.
 */
package com.oplus.postmanservice.self.event;

public class LineAlphaStatus {
    public String status;

    public LineAlphaStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
