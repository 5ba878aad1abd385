/*
 * Computes and checks an int checksum over a HandsetLogPKT's device strings and payload contents.
 * calcLogPacketCheckSum stores the value in check_sum of a rebuilt packet, and
 * validateLogPacketCheckSum recomputes it and compares. Because check_sum itself is not summed,
 * both reach the same value for the same contents.
 */
package com.htc.xps.pomelo.util;

import com.htc.xps.pomelo.log.HandsetLogPKT;
import com.htc.xps.pomelo.log.LogPayload;

public class PacketUtil
{
  private static final String CHARSET_UTF8 = "UTF-8";
  private static final int SHIFT_BITS = 5;
  
  /**
   * Mixes signed bytes with XOR and 5-bit left shifts, shifting before every second loop step;
   * bits shifted past the top of the int are lost. An empty array gives 0, and {-3} gives -3
   * because the loop never runs.
   */
  protected static int calcBinary(byte[] data)
  {
    int tmp = 0;
    if (data.length > 0) {
      tmp ^= data[0];
    }
    if (data.length > 1) {
      tmp = tmp << SHIFT_BITS ^ data[1];
    }
    int cnt = 0;
    // visited indices follow a Fibonacci sequence: 1, 2, 3, 5, 8, ...
    int prev = 0;
    int step = 1;
    while (data.length > prev + step)
    {
      int i = prev + step;
      if (cnt % 2 == 1) {
        tmp <<= SHIFT_BITS;
      }
      cnt++;
      tmp = data[i] ^ tmp;
      prev = step;
      step = i;
    }
    outMsg("calcBinary", "rc=[" + tmp + "]");
    return tmp;
  }
  
  public static HandsetLogPKT calcLogPacketCheckSum(HandsetLogPKT pktData)
  {
    int checksum = getLogPacketCheckSumForLookup1(pktData);
    HandsetLogPKT.Builder pktBuilder = new HandsetLogPKT.Builder(pktData);
    pktBuilder.check_sum = Integer.valueOf(checksum);
    return pktBuilder.build();
  }
  
  /**
   * Sums the signed UTF-8 bytes, so "AB" gives 65 + 66 = 131, while non-ASCII bytes count as
   * negative; null gives 0.
   */
  protected static int calcString(String value)
  {
    int checksum = 0;
    if (value != null)
    {
      byte[] data = getBytesUTF8(value);
      if (data != null) {
        for (int i = 0; i < data.length; i++) {
          checksum += data[i];
        }
      }
    }
    outMsg("calcString", "rc=[" + checksum + "]");
    return checksum;
  }
  
  /**
   * Returns null for null input or when encoding throws; callers then add nothing for that value.
   */
  protected static byte[] getBytesUTF8(String value)
  {
    byte[] rv = null;
    try
    {
      if (value != null) {
        rv = value.getBytes(CHARSET_UTF8);
      }
    }
    catch (Exception e)
    {
      outMsg("getBytesUTF8", "Exception: " + e.getMessage());
      e.printStackTrace();
    }
    return rv;
  }
  
  /**
   * Null device_info, payload entries, data or attachment add 0, and the int sum wraps on
   * overflow.
   */
  protected static int getLogPacketCheckSumForLookup1(HandsetLogPKT pktData)
  {
    int checksum = 0;
    if (pktData.device_info != null)
    {
      checksum += calcString(pktData.device_info.device_id);
      checksum += calcString(pktData.device_info.device_SN);
      checksum += calcString(pktData.device_info.rom_version);
    }
    int num = pktData.payload == null ? 0 : pktData.payload.size();
    for (int idx = 0; idx < num; idx++)
    {
      LogPayload lg = pktData.payload.get(idx);
      if (lg != null)
      {
        if (lg.data != null)
        {
          byte[] bytes = getBytesUTF8(lg.data);
          if (bytes != null) {
            checksum += calcBinary(bytes);
          }
        }
        if (lg.attachment != null) {
          checksum += calcBinary(lg.attachment.toByteArray());
        }
      }
    }
    outMsg("getLogPacketCheckSum", "chkSum=[" + checksum + "]");
    return checksum;
  }
  
  protected static void outMsg(String tag, String msg) {}
  
  public static boolean validateLogPacketCheckSum(HandsetLogPKT pktData)
  {
    // check_sum must be set, since unboxing a null Integer throws NullPointerException.
    return getLogPacketCheckSumForLookup1(pktData) == pktData.check_sum.intValue();
  }
}
