/*
 * Wraps a byte array, such as a screenshot, keeping the given reference without copying.
 */
package org.fenrenex.android.report;

/**
 * Payload for the report
 * 
 */
public class ReportPayload
{
   private final byte[] data;

   public ReportPayload(byte[] data)
   {
      this.data = data;
   }

   public byte[] getData()
   {
      return data;
   }
}
