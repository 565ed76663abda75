/*
 * Reads an extension block from a binary template: callers set the start offset first, then
 * loadFromBuffer seeks there, reads a short version and, for version one or higher, one byte as
 * the event chain type.
 */
package com.taobao.android.dinamicx.template.loader.binary;

import com.taobao.android.dinamicx.DXRuntimeContext;

public class DXExtensionLoader {
  private static final int VERSION_1 = 1;
  private int version;
  private int startPos;
  private int length;
  private byte eventChainType = 1;

  public void setStartPos(int pos) {
    this.startPos = pos;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public boolean loadFromBuffer(DXCodeReader dxCodeReader, DXRuntimeContext dxRuntimeContext) {
    dxCodeReader.seek(this.startPos);

    this.version = dxCodeReader.readShort();
    // A version of zero or below skips the byte read, so eventChainType keeps its default of 1.
    if (this.version >= VERSION_1) {
      loaderVersion1(dxCodeReader, dxRuntimeContext);
    }

    return true;
  }

  private boolean loaderVersion1(DXCodeReader dxCodeReader, DXRuntimeContext context) {
    this.eventChainType = dxCodeReader.readByte();
    return true;
  }

  public byte getEventChainType() {
    return eventChainType;
  }
}
