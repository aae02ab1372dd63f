/*
 * Converts byte arrays to uppercase hexadecimal text, two characters per byte, using a digit table
 * filled in a static initializer. A null array gives null, and an empty array gives an empty
 * string.
 */
package com.fenrovia.indoorgps;

public final class HexCodec
{
  // Maps ASCII hex digits to their values, -1 for any other character
  private static final byte[] DECODE_TABLE = new byte[128];
  private static final char[] HEX_DIGITS = new char[16];

  public static String toHex(byte[] paramArrayOfByte)
  {
    String str;
    if (paramArrayOfByte == null)
    {
      str = null;
    }
    else
    {
      int i = paramArrayOfByte.length;
      char[] arrayOfChar = new char[i * 2];
      for (int j = 0; j < i; j++)
      {
        // Java bytes are signed, so negative values are moved into 0..255 before being split into
        // nibbles; for example -1 becomes 255, which gives "FF".
        int k = paramArrayOfByte[j];
        if (k < 0)
          k += 256;
        // The high nibble comes first, so 0x3C gives '3' then 'C'.
        arrayOfChar[(j * 2)] = HEX_DIGITS[(k >> 4)];
        arrayOfChar[(1 + j * 2)] = HEX_DIGITS[(k & 0xF)];
      }
      str = new String(arrayOfChar);
    }
    return str;
  }

  static
  {
    for (int i = 0; i < 128; i++)
      DECODE_TABLE[i] = -1;
    // The loops fill ASCII '0'..'9' with 0..9 and both 'A'..'F' and 'a'..'f' with 10..15; every
    // other character stays at -1.
    for (int j = 57; j >= 48; j--)
      DECODE_TABLE[j] = ((byte)(j - 48));
    for (int k = 70; k >= 65; k--)
      DECODE_TABLE[k] = ((byte)(10 + (k - 65)));
    for (int m = 102; m >= 97; m--)
      DECODE_TABLE[m] = ((byte)(10 + (m - 97)));
    for (int n = 0; n < 10; n++)
      HEX_DIGITS[n] = ((char)(n + 48));
    // Letters are written in uppercase, so output looks like "0A" and never "0a".
    for (int i1 = 10; i1 <= 15; i1++)
      HEX_DIGITS[i1] = ((char)(65 + (i1 - 10)));
  }
}
