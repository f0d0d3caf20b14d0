package com.evrerel.flagship.json;

/**
 * Native content of type "article" or "wordpress_story".
 */
public class NativeArticle extends NativeContent {
}
