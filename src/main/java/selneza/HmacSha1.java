/*
 * Computes an HMAC over SHA-1. makeHMAC first brings the key to a 64-byte block. It hashes the
 * ipad-masked key followed by the message, then hashes the opad-masked key followed by that inner
 * digest, and keeps the outer SHA1 in oHash. getString, getEncoded64 and getOHash read that stored
 * state, so they work only after makeHMAC has run, and each new call replaces it. encode64 turns
 * bytes into text using its own 64-character table, four characters per three bytes. main runs
 * seven key and message cases through testCase and reports whether all matched.
 */
package selneza;

public class HmacSha1
{
    /**
     * Outer hash from the latest makeHMAC call; it is null until that call and is overwritten by
     * each later one.
     */
    private SHA1 oHash;

    public void makeHMAC(byte[] K, byte[] text)
    {
        // B is the block length in bytes and L is the number of digest bytes copied when a long
        // key is hashed.
        int B = 64;
        int L  = 20;
        int ipadByte = 0x36;
        int opadByte = 0x5c;

        byte[] K0 = null;
        // A key of exactly block length is used by reference, not copied; it is only read
        // afterwards.
        if (K.length == B)
        {
            K0 = K;
        }
        else if (K.length > B)
        {
            // Longer keys are hashed first, so an 80-byte key becomes its 20-byte digest followed
            // by 44 zero bytes.
            K0 = new byte[B];
            SHA1 sha1 = new SHA1();
            sha1.init();
            sha1.update(K);
            sha1.finish();
            for (int i = 0; i < B; i++)
            {
                if (i < L)
                {
                    K0[i] = sha1.digestBits[i];
                }
                else
                {
                    K0[i] = 0;
                }
            }
        }
        else if (K.length < B)
        {
            // Shorter keys are zero-padded on the right, so a 25-byte key keeps its 25 bytes and
            // gets 39 zeros.
            K0 = new byte[B];
            for (int i = 0; i < B; i++)
            {
                if (i < K.length)
                {
                    K0[i] = K[i];
                }
                else
                {
                    K0[i] = 0;
                }
            }
        }

        byte[] K0_xor_ipad = new byte[B];
        for (int i = 0; i < B; i++)
        {
            K0_xor_ipad[i] = (byte) (K0[i] ^ ipadByte);
        }
        
        // The inner hash is over the ipad-masked key followed by text; the update order must stay
        // as it is.
        SHA1 iHash = new SHA1();
        iHash.init();
        iHash.update(K0_xor_ipad);
        iHash.update(text);
        iHash.finish();

        byte[] K0_xor_opad = new byte[B];
        for (int i = 0; i < B; i++)
        {
            K0_xor_opad[i] = (byte) (K0[i] ^ opadByte);
        }

        // The outer hash is over the opad-masked key followed by the inner digest, and its digest
        // is the MAC.
        oHash = new SHA1();
        oHash.init();
        oHash.update(K0_xor_opad);
        oHash.update(iHash.digestBits);
        oHash.finish();
    }

    public String getString()
    {
        return oHash.digout();
    }

    /**
     * Maps a signed byte to 0..255, so -1 becomes 255; without this, the right shifts in encode64
     * would pull in sign bits.
     */
    public static int getUnsigned(byte b)
    {
        if (b >= 0)
        {
            return b;
        }
        else
        {
            return 256+b;
        }
    }

    public static String encode64(byte[] input, int length, boolean useWhiteSpaceBy4)
    {
        String alpha = "ABCDEFGH*JKLMNOPQRSTUVWXYZabcdefghijk#mnopqrstuvwxyz0123456789+.";
        String res = "";
        // Full three-byte groups are handled first, so length 20 gives firstMax 18, which yields
        // six groups of four characters. The two leftover bytes then give three more characters,
        // and no padding characters are added.
        int firstMax = (length/3)*3;
        for (int i = 0; i < firstMax; i+= 3)
        {
            int p  = getUnsigned(input[i]);
            int p1 = getUnsigned(input[i+1]);
            int p2 = getUnsigned(input[i+2]);
            // The four characters take the top 6 bits of p, then p's low 2 bits with p1's top 4,
            // then p1's low 4 bits with p2's top 2, then p2's low 6 bits.
            res = res + alpha.charAt(p>>2);
            res = res + alpha.charAt(((p&3)<<4) | (p1>>4));
            res = res + alpha.charAt(((p1&15)<<2) | (p2>>6));
            res = res + alpha.charAt(p2&0x3f);
            if (useWhiteSpaceBy4)
            {
                res = res + " ";
            }
        }
        // A one-byte tail gives two characters and a two-byte tail gives three, with the missing
        // low bits set to zero.
        if (length%3 == 1)
        {
            int p  = getUnsigned(input[length-1]);
            res = res + alpha.charAt(p>>2);
            res = res + alpha.charAt(((p&3)<<4));
        }
        else if (length%3 == 2)
        {
            int p  = getUnsigned(input[length-2]);
            int p1 = getUnsigned(input[length-1]);
            res = res + alpha.charAt(p>>2);
            res = res + alpha.charAt(((p&3)<<4) | (p1>>4));
            res = res + alpha.charAt(((p1&15)<<2));
        }
        return res;
    }
        
    /**
     * Encodes the first MACbytes digest bytes, with a space after each four-character group;
     * makeHMAC must have run first.
     */
    public String getEncoded64(int MACbytes)
    {
        return encode64(oHash.digestBits, MACbytes, true);
    }

    public SHA1 getOHash()
    {
        return oHash;
    }

    public static boolean testCase(byte[] key, byte[] text, String result, int testIndex)
    {
        HmacSha1 hmac = new HmacSha1();
        hmac.makeHMAC(key, text);
        String res = hmac.getString();
        System.out.println("true result=" + result);
        System.out.println("hash result=" + res);
        // Prints both strings before comparing them, so a failing case shows what was computed.
        if (!(res.equals(result)))
        {
            System.out.println("Testcase no." + testIndex + " failed!");
            return false;
        }
        System.out.println("Testcase no." + testIndex + " succeed!");
        return true;
    }

    public static byte[] stringToByteArray(String str)
    {
        byte[] array = new byte[str.length()];
        for (int i = 0; i < str.length(); i++)
        {
            // Only the low 8 bits of each char are kept, so ASCII text maps one-to-one but
            // characters above 0xFF lose their high bits.
            array[i] = (byte)(str.charAt(i)&0xff);
        }
        return array;
    }

    public static void main(String args[])
    {
        boolean ok = true;

        byte[] key = new byte[20];
        for (int i = 0; i < 20; i++)
        {
            key[i] = (byte)0x0b;
        }

        // testCase sits before && ok, so each case still runs after an earlier one fails.
        ok = testCase(key, stringToByteArray("Hi There"),
                      "b617318655057264e28bc0b6fb378c8ef146be00", 1) && ok;
        ok = testCase(stringToByteArray("Jefe"), stringToByteArray("what do ya want for nothing?"),
                      "effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", 2) && ok;

        key = new byte[20];
        for (int i = 0; i < 20; i++)
        {
            key[i] = (byte)0xaa;
        }
        byte[] data = new byte[50];
        for (int i = 0; i < 50; i++)
        {
            data[i] = (byte)0xdd;
        }
        ok = testCase(key, data, "125d7342b9ac11cd91a39af48aa17b4f63f175d3", 3) && ok;

        // This 25-byte key exercises the zero-padding branch of key preparation.
        key = new byte[] { (byte)0x01, (byte)0x02,
                           (byte)0x03, (byte)0x04,
                           (byte)0x05, (byte)0x06,
                           (byte)0x07, (byte)0x08,
                           (byte)0x09, (byte)0x0a,
                           (byte)0x0b, (byte)0x0c,
                           (byte)0x0d, (byte)0x0e,
                           (byte)0x0f, (byte)0x10,
                           (byte)0x11, (byte)0x12, 
                           (byte)0x13, (byte)0x14,
                           (byte)0x15, (byte)0x16,
                           (byte)0x17, (byte)0x18,
                           (byte)0x19 };

        data = new byte[50];
        for (int i = 0; i < 50; i++)
        {
            data[i] = (byte)0xcd;
        }
        ok = testCase(key, data, "4c9007f4026250c6bc8414f9bf50c86c2d7235da", 4) && ok;

        key = new byte[20];
        for (int i = 0; i < 20; i++)
            key[i] = (byte)0x0c;

        ok = testCase(key, stringToByteArray("Test With Truncation"),
                      "4c1a03424b55e07fe7f27be1d58bb9324a9a5a04", 5) && ok;

        // These 80-byte keys exercise the branch that hashes keys longer than the block.
        key = new byte[80];
        for (int i = 0; i < 80; i++)
            key[i] = (byte)0xaa;

        ok = testCase(key, stringToByteArray("Test Using Larger Than Block-Size Key - Hash Key First"),
                      "aa4ae5e15272d00e95705637ce8a3b55ed402112", 6) && ok;
        
        key = new byte[80];
        for (int i = 0; i < 80; i++)
            key[i] = (byte)0xaa;
        
        ok = testCase(key, stringToByteArray("Test Using Larger Than Block-Size Key and Larger Than One Block-Size Data"),
                      "e8e99d0f45237d786d6bbaa7965c7808bbff1a91", 7) && ok;

        if (ok)
        {
            System.out.println("Tests are succesful.");
        }
        else 
        {
            System.out.println("Tests failed.");
        }
    }
}
