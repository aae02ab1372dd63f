/*
 * Checks an AES-encrypted activation key against a per-install UUID and a date range, keeping its
 * state in the app's files directory: "UUID" holds the identifier and a run counter, "Time" holds
 * the last seen clock time in encrypted form, and "ActivationKey" holds the accepted key. activate
 * verifies a new key and stores it; getStatus reloads the stored key, rejects a clock that moved
 * back through checkTime, and reruns verifyKey. Status codes are indexes into STATUS_MESSAGES. The
 * key, UUID, counter and expiry date are cached in static fields shared by every call.
 */
package com.fenrovia.indoorgps;

import android.content.Context;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class LicenseManager
{
    /**
     * Set to false at the start of each full verifyKey run and back to true only when the key
     * passes its date checks.
     */
    static boolean valid = false;
    /**
     * The index is the status code returned by activate, verifyKey and getStatus, so 0 is VALID
     * and 7 is INCORRECT_TIME; codes and entries must stay in the same order.
     */
    public static final String[] STATUS_MESSAGES =
    {
        "VALID", "NO_ACTIVATION_KEY", "ACTIVATION_KEY_EXPIRED", "ERROR_UUID", "FILE_READ_ERROR", "INVALID_KEY", "EXECUTE_TIMES_EXCEED", "INCORRECT_TIME"
    };
    /**
     * Cached by getUuid after the first read, so the UUID file is read and its counter raised only
     * once per process.
     */
    private static String uuid = null;
    private static String activationKey = null;
    private static int expireYear;
    private static int expireMonth;
    private static int expireDay;
    /**
     * Replaced by the count stored in the UUID file when readUuid runs; verifyKey returns 6 once
     * it is above 100.
     */
    private static int executeCount = 100;

    public static int activate(Context paramContext, String paramString)
    {
        // Stays 7 when the clock check fails, or when the Time file is gone but the UUID file
        // exists.
        int i = 7;
        // If the Time file exists, the clock must not have gone back; if it does not exist,
        // activation goes ahead only on a first install where no UUID file exists yet.
        if (new File(paramContext.getFilesDir(), "Time").exists() ? checkTime(paramContext)
                : !new File(paramContext.getFilesDir(), "UUID").exists())
        {
            i = verifyKey(paramContext, paramString);
            if (i == 0)
            {
                try
                {
                    // The old key file is deleted before writing, so the new key fully replaces it
                    // and no longer content is left behind.
                    File localFile = new File(paramContext.getFilesDir(), "ActivationKey");
                    localFile.delete();
                    FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
                    // The key is cached before the write, so it stays in memory even if the write
                    // then fails and 4 is returned.
                    activationKey = paramString;
                    localFileOutputStream.write(paramString.getBytes());
                    localFileOutputStream.close();
                    i = 0;
                }
                catch (Exception localException)
                {
                    localException.printStackTrace();
                    // 4 is FILE_READ_ERROR, also used here for a failed write.
                    i = 4;
                }
            }
        }
        return i;
    }

    private static String readUuid(File paramFile)
            throws IOException
    {
        RandomAccessFile localRandomAccessFile = new RandomAccessFile(paramFile, "r");
        // The whole file is read at once; the cast limits it to files under 2 GB, which the short
        // "uuid count" text always is.
        byte[] arrayOfByte = new byte[(int)localRandomAccessFile.length()];
        localRandomAccessFile.readFully(arrayOfByte);
        localRandomAccessFile.close();
        String str1 = "";
        // Tokens after the second are ignored; with only one token, executeCount keeps its current
        // value before the increment.
        String[] arrayOfString = new String(arrayOfByte).split(" ");
        for (int i = 0; i < arrayOfString.length; i++)
        {
            if (i == 0)
                str1 = arrayOfString[0];
            else if (i == 1)
                executeCount = Integer.parseInt(arrayOfString[1]);
        }
        // The file keeps the UUID followed by the number of times it has been read
        executeCount++;
        paramFile.delete();
        FileOutputStream localFileOutputStream = new FileOutputStream(paramFile);
        localFileOutputStream.write((str1 + " " + Integer.toString(executeCount)).getBytes());
        localFileOutputStream.close();
        return new String(str1);
    }

    public static String decryptAes(String paramString)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // The key bytes come from the hex string in XmlExporter2.hashSalt, decoded by hexToBytes
        // below.
        SecretKeySpec localSecretKeySpec = new SecretKeySpec(hexToBytes(XmlExporter2.hashSalt), "AES");
        Cipher localCipher = Cipher.getInstance("AES");
        // 2 is Cipher.DECRYPT_MODE; the input is the hex form that encryptAes produces.
        localCipher.init(2, localSecretKeySpec);
        byte[] arrayOfByte = localCipher.doFinal(hexToBytes(paramString));
        return new String(arrayOfByte);
    }

    private static byte[] hexToBytes(String paramString)
    {
        // An odd trailing character is dropped, since the length is halved and rounded down.
        byte[] arrayOfByte = new byte[paramString.length() / 2];
        for (int i = 0; i < arrayOfByte.length; i++)
        {
            int j = 0;
            try
            {
                // A pair that does not parse as hex leaves j at 0, so "1G" gives a 0 byte instead
                // of an exception.
                j = Integer.parseInt(paramString.substring(i * 2, i * 2 + 2), 16);
            }
            catch (Exception localException)
            {
            }
            // Values 128..255 wrap to negative bytes, so "FF" gives -1.
            arrayOfByte[i] = ((byte)j);
        }
        return arrayOfByte;
    }

    private static String toHex(byte[] paramArrayOfByte)
    {
        StringBuffer localStringBuffer = new StringBuffer(2 * paramArrayOfByte.length);
        for (int i = 0; i < paramArrayOfByte.length; i++)
        {
            // Masking with 0xFF turns a signed byte into 0..255, so -1 gives 255 and not a
            // negative hex string.
            int k = paramArrayOfByte[i] & 0xFF;
            // Integer.toHexString drops leading zeros, so values below 16 get a '0' pad to keep
            // two characters per byte; 10 becomes "0a" and then "0A".
            if (k < 16)
                localStringBuffer.append('0');
            localStringBuffer.append(Integer.toHexString(k));
        }
        return localStringBuffer.toString().toUpperCase();
    }

    private static void markValid()
    {
        valid = true;
    }

    // Fails when the clock is earlier than the last recorded time, otherwise records the current time
    public static boolean checkTime(Context paramContext)
    {
        // Any read, decrypt, parse or write failure leaves this false, so a missing Time file
        // counts as a failed check.
        boolean bool = false;
        File localFile = new File(paramContext.getFilesDir(), "Time");
        try
        {
            RandomAccessFile localRandomAccessFile = new RandomAccessFile(localFile, "r");
            byte[] arrayOfByte = new byte[(int)localRandomAccessFile.length()];
            localRandomAccessFile.readFully(arrayOfByte);
            localRandomAccessFile.close();
            long l;
            try
            {
                // The file holds encryptAes output, so its text must decrypt to a decimal
                // millisecond count.
                l = Long.parseLong(decryptAes(new String(arrayOfByte)));
            }
            catch (Exception localException2)
            {
                return bool;
            }
            long l1 = System.currentTimeMillis();
            // A stored time equal to now still passes; the file is then rewritten with now, so the
            // next call checks against this newer time.
            if (l <= l1)
            {
                localFile.delete();
                FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
                localFileOutputStream.write(encryptAes(Long.toString(l1)).getBytes());
                localFileOutputStream.close();
                bool = true;
            }
        }
        catch (Exception localException1)
        {
        }
        return bool;
    }

    private static synchronized int verifyKey(Context paramContext, String paramString)
    {
        int i;
        // When BaseActivity.skipLicenseCheck is set, the key is not decoded at all and 0 is
        // returned.
        if (BaseActivity.skipLicenseCheck)
        {
            i = 0;
        }
        else if (executeCount > 100)
        {
            // 6 is EXECUTE_TIMES_EXCEED; the count comes from the UUID file, read the last time
            // readUuid ran.
            i = 6;
        }
        else
        {
            valid = false;
            // The key's UUID field is compared to this cached value, so it is loaded first; that
            // load also creates the UUID and Time files on a first run.
            if (uuid == null)
                getUuid(paramContext);
            String str1;
            try
            {
                str1 = decryptAes(paramString);
            }
            catch (GeneralSecurityException localGeneralSecurityException)
            {
                localGeneralSecurityException.printStackTrace();
                // 5 is INVALID_KEY, the same code used for a bad checksum or a wrong field count.
                return 5;
            }
            // Fields: checksum, UUID, start year, month, day, expiry year, month, day
            String[] arrayOfString = str1.split(" ");
            int fieldIndex = 0;
            // Any key text with fields is always split into at least one field, so the first
            // field's parse sets this; the starting value matters only for text that yields no
            // fields.
            int checksum = 10000000;
            int endDay = 0;
            int endMonth = 0;
            int endYear = 0;
            int startDay = 0;
            int startMonth = 0;
            int startYear = 0;
            String keyUuid = null;
            for (String field : arrayOfString)
            {
                if (fieldIndex == 0)
                {
                    try
                    {
                        checksum = Integer.parseInt(field, 16);
                    }
                    catch (Exception localException)
                    {
                        return 5;
                    }
                }
                else if (fieldIndex == 1)
                {
                    // The UUID field is hex text, and its bytes are summed as a byte, so the sum
                    // wraps within -128..127.
                    byte[] arrayOfByte = hexToBytes(field);
                    byte sum = 0;
                    for (byte value : arrayOfByte)
                        sum += value;
                    // Example: if the UUID bytes add to 10 and the six date fields add to 4003,
                    // the first field must parse to 4013 for the check at 776 to pass.
                    checksum -= sum;
                    keyUuid = field;
                }
                else if (fieldIndex == 2)
                {
                    startYear = Integer.parseInt(field, 16);
                }
                else if (fieldIndex == 3)
                {
                    startMonth = Integer.parseInt(field, 16);
                }
                else if (fieldIndex == 4)
                {
                    startDay = Integer.parseInt(field, 16);
                }
                else if (fieldIndex == 5)
                {
                    endYear = Integer.parseInt(field, 16);
                }
                else if (fieldIndex == 6)
                {
                    endMonth = Integer.parseInt(field, 16);
                }
                else if (fieldIndex == 7)
                {
                    endDay = Integer.parseInt(field, 16);
                }
                fieldIndex++;
            }
            // Exactly eight fields are needed; with fewer or more, fieldIndex is not 8 and the key
            // is rejected with 5.
            if (fieldIndex == 8 && startYear + startMonth + startDay + endYear + endMonth + endDay == checksum)
            {
                // 3 is ERROR_UUID: the key was issued for a different install's UUID.
                if (keyUuid.compareTo(uuid) != 0)
                {
                    i = 3;
                }
                else
                {
                    // Calendar.set changes only the date, so both calendars keep the current time
                    // of day; months are zero-based, the same as the get(2) values compared below.
                    Calendar localObject = Calendar.getInstance();
                    localObject.set(startYear, startMonth, startDay);
                    Calendar localCalendar2 = Calendar.getInstance();
                    // The expiry date is cached before the date checks so getStatusMessage can
                    // show it even when the key has expired.
                    expireYear = endYear;
                    expireMonth = endMonth;
                    expireDay = endDay;
                    // get(1), get(2) and get(5) are YEAR, MONTH and DAY_OF_MONTH. The first and
                    // last days are matched by date here, because the time-of-day comparisons
                    // below could otherwise fall either way on those days.
                    if (localCalendar2.get(1) == startYear && localCalendar2.get(2) == startMonth && localCalendar2.get(5) == startDay)
                    {
                        markValid();
                        i = 0;
                    }
                    else if (localCalendar2.get(1) == endYear && localCalendar2.get(2) == endMonth && localCalendar2.get(5) == endDay)
                    {
                        markValid();
                        i = 0;
                    }
                    else if (localObject.after(Calendar.getInstance()))
                    {
                        // The start date is still in the future, reported as INCORRECT_TIME.
                        i = 7;
                    }
                    else
                    {
                        // The same calendar is reused for the end date; 2 is
                        // ACTIVATION_KEY_EXPIRED once that date has passed.
                        localObject.set(endYear, endMonth, endDay);
                        if (localObject.before(Calendar.getInstance()))
                        {
                            i = 2;
                        }
                        else
                        {
                            markValid();
                            i = 0;
                        }
                    }
                }
            }
            else
            {
                i = 5;
            }
        }
        return i;
    }

    static synchronized String getUuid(Context paramContext)
    {
        // Synchronized and cached, so the counter in the UUID file goes up once per process no
        // matter how many callers ask.
        if (uuid == null)
        {
            File localFile1 = new File(paramContext.getFilesDir(), "UUID");
            try
            {
                if (!localFile1.exists())
                {
                    // A first run writes a new random UUID and a count of 0, then seeds the Time
                    // file with the current time.
                    generateUuidFile(localFile1);
                    File localFile2 = new File(paramContext.getFilesDir(), "Time");
                    localFile2.delete();
                    FileOutputStream localFileOutputStream = new FileOutputStream(localFile2);
                    localFileOutputStream.write(encryptAes(Long.toString(System.currentTimeMillis())).getBytes());
                    localFileOutputStream.close();
                    // checkTime reads the seed just written and rewrites it with the current time,
                    // which can only be the same or later.
                    checkTime(paramContext);
                }
                // readUuid raises the stored count, so even a fresh file reads back with
                // executeCount 1.
                uuid = readUuid(localFile1);
            }
            catch (Exception localException)
            {
                // File or cipher errors are rethrown unchecked, so a caller such as verifyKey gets
                // an exception and no status code.
                throw new RuntimeException(localException);
            }
        }
        return uuid;
    }

    public static String encryptAes(String paramString)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        SecretKeySpec localSecretKeySpec = new SecretKeySpec(hexToBytes(XmlExporter2.hashSalt), "AES");
        Cipher localCipher = Cipher.getInstance("AES");
        // 1 is Cipher.ENCRYPT_MODE; the output is uppercase hex so it can be stored as text and
        // read back by decryptAes.
        localCipher.init(1, localSecretKeySpec, localCipher.getParameters());
        return toHex(localCipher.doFinal(paramString.getBytes()));
    }

    private static void generateUuidFile(File paramFile)
            throws IOException
    {
        FileOutputStream localFileOutputStream = new FileOutputStream(paramFile);
        // Dashes are removed so the UUID is plain hex, which verifyKey decodes with hexToBytes for
        // the checksum.
        localFileOutputStream.write((UUID.randomUUID().toString().replaceAll("-", "") + " " + Integer.toString(0)).getBytes());
        localFileOutputStream.close();
    }

    public static String getStatusMessage(Context paramContext)
    {
        int i = getStatus(paramContext);
        // Any nonzero code is shown as its STATUS_MESSAGES name; only a valid key shows a date.
        if (0 != i)
            return STATUS_MESSAGES[i];
        Calendar localCalendar = Calendar.getInstance();
        // Uses the expiry cached by the last verifyKey, which getStatus has just run.
        localCalendar.set(expireYear, expireMonth, expireDay);
        return "Expiration Date:" + DateFormat.format("yyyy/MM/dd", localCalendar);
    }

    public static int getStatus(Context paramContext)
    {
        // Checked before anything is read, so no file is touched while the flag is set.
        if (BaseActivity.skipLicenseCheck)
            return 0;
        if (activationKey == null)
            loadActivationKey(paramContext);
        // Still null after loading means the ActivationKey file is missing or could not be read; 1
        // is NO_ACTIVATION_KEY.
        if (activationKey == null)
            return 1;
        // The clock check runs before the key check and also records the current time for the next
        // call.
        if (!checkTime(paramContext))
            return 7;
        // The key is checked again on every call, so a key that passed earlier can now give 2 once
        // its end date passes.
        return verifyKey(paramContext, activationKey);
    }

    private static void loadActivationKey(Context paramContext)
    {
        File localFile = new File(paramContext.getFilesDir(), "ActivationKey");
        try
        {
          RandomAccessFile localRandomAccessFile = new RandomAccessFile(localFile, "r");
          byte[] arrayOfByte = new byte[(int)localRandomAccessFile.length()];
          localRandomAccessFile.readFully(arrayOfByte);
          localRandomAccessFile.close();
          activationKey = new String(arrayOfByte);
        }
        catch (Exception localException)
        {
          // A read failure only logs, leaving activationKey null so getStatus returns 1.
          localException.printStackTrace();
        }
    }
}
