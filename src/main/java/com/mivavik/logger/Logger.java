package com.mivavik.logger;

/**
 * Static logging front: messages go to the current LogHandler at a numeric level
 * (1 = debug, 3 = error).
 */
public class Logger {

    private static LogHandler handler = new DefaultLogHandler();

    public static void d(String msg, Payload payload) {
        handler.log(1, msg, payload);
    }

    public static void e(String msg, Payload payload) {
        handler.log(3, msg, payload);
    }

    public abstract static class LogHandler {
        protected abstract void log(int level, String msg, Payload payload);
    }
}
