/*
 * Wraps the JDK MessageDigest for SHA-1 with a fixed call order: init creates the digest, update
 * feeds bytes, finish stores the result in digestBits, and digout renders it as hex.
 */
package selneza;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest as HmacSha1 uses it: init, one or more update calls, finish, then digestBits.
 * The hashing itself is done by the JDK's MessageDigest.
 */
public class SHA1
{
    /**
     * Null until finish runs; 20 bytes for SHA-1.
     */
    public byte[] digestBits;

    private MessageDigest md;

    public void init()
    {
        try
        {
            md = MessageDigest.getInstance("SHA-1");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] input)
    {
        md.update(input);
    }

    /**
     * MessageDigest.digest also resets md, so later update calls start a new hash.
     */
    public void finish()
    {
        digestBits = md.digest();
    }

    public String digout()
    {
        String res = "";
        for (int i = 0; i < digestBits.length; i++)
        {
            // %02x on a byte gives two lowercase digits even when negative, so 20 bytes yield 40
            // hex characters.
            res = res + String.format("%02x", digestBits[i]);
        }
        return res;
    }
}
