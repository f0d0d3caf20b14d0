/*
 * Package-private named message with a title and body, each empty by default.
 */
package com.dorbeza.paywall.network.response;

class Message {
    public String name = "";
    public String title = "";
    public String body = "";

    public Message() {}
}
