package com.soldebex.filters;

import com.soldebex.sdf.Handles;

import java.io.ByteArrayOutputStream;

/**
 * An output filter: bytes written by the engine are collected in memory.
 */
public class Filter {
  private final long handle = Handles.next();
  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  public void write(byte[] data) {
    buffer.write(data, 0, data.length);
  }

  public byte[] getBytes() {
    return buffer.toByteArray();
  }

  public long __GetHandle() {
    return handle;
  }
}
