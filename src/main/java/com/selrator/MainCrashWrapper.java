/*
 * Declares one method that passes a Throwable on for reporting.
 */
package com.selrator;

public interface MainCrashWrapper {

    void sendException(Throwable throwable);

}
