/*
 * Names a file by key and a line window (offset and count); toString prints all three.
 */
package com.vmware.vsphere.client.folder;

public class AsciiFileContentSpec {
   public String fileKey;

   public int lineOffset;

   public int lineCount;

   @Override
   public String toString() {
      return String.format("FileKey:'%s', lineOffset=%d, lineCount=%d",
            fileKey, lineOffset, lineCount);
   }
}
