package com.sollario.downloads.components;

/** An error reported by a download (ContentException.Reason is one). */
public interface BaseError {
}
