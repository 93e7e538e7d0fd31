/*
 * Tests HmacSha1 against outside references. They run its built-in RFC 2202 self-test and compare
 * its hex output with the JDK HmacSHA1 Mac. They check its Base64 variant against java.util.Base64
 * with three letters swapped. They also confirm that testCase reports a wrong expectation.
 */
package selneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class HmacSha1Test
{
    /**
     * Redirects System.out while run executes, and the finally block restores it even if run
     * throws.
     */
    private static String captureOutput(Runnable run)
    {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            run.run();
        }
        finally
        {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void mainPassesAllRfc2202Cases()
    {
        String out = captureOutput(() -> HmacSha1.main(new String[0]));
        // Each of the seven RFC cases must print its own success line.
        for (int n = 1; n <= 7; n++)
        {
            assertTrue(out, out.contains("Testcase no." + n + " succeed!"));
        }
        assertTrue(out, out.contains("Tests are succesful."));
    }

    @Test
    public void hexMacMatchesJdkForShortExactAndLongKeys() throws Exception
    {
        byte[] text = HmacSha1.stringToByteArray("some message text");
        // The 64-byte SHA-1 block size is covered from below, exactly and from above, so the
        // long-key hashing path runs too.
        int[] keyLengths = { 10, 64, 100 };
        for (int k = 0; k < keyLengths.length; k++)
        {
            byte[] key = new byte[keyLengths[k]];
            for (int i = 0; i < key.length; i++)
            {
                key[i] = (byte) (i * 7 + 1);
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            String expected = HexFormat.of().formatHex(mac.doFinal(text));

            HmacSha1 hmac = new HmacSha1();
            hmac.makeHMAC(key, text);
            assertEquals("key length " + key.length, expected, hmac.getString());
            // The outer hash's digest must itself be the final MAC.
            assertEquals(expected, hmac.getOHash().digout());
        }
    }

    @Test
    public void encodedFormGroupsAndAlphabet()
    {
        HmacSha1 hmac = new HmacSha1();
        hmac.makeHMAC(HmacSha1.stringToByteArray("Jefe"), HmacSha1.stringToByteArray("what do ya want for nothing?"));
        String enc = hmac.getEncoded64(20);
        // 20 bytes give 27 characters (160 bits / 6, rounded up), grouped in fours: 6 groups plus
        // 3 characters and 6 spaces make 33.
        assertEquals(33, enc.length());
        assertTrue(enc, enc.matches("([^ ]{4} ){6}[^ ]{3}"));

        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++)
        {
            all[i] = (byte) i;
        }
        // 256 mod 3 is 1 and 254 mod 3 is 2, so both partial tail lengths are checked (342 and 339
        // characters, unpadded).
        int[] lengths = { 256, 254 };
        for (int k = 0; k < lengths.length; k++)
        {
            byte[] part = Arrays.copyOf(all, lengths[k]);
            String expected = Base64.getEncoder().withoutPadding().encodeToString(part)
                .replace('I', '*').replace('l', '#').replace('/', '.');
            assertEquals(expected, HmacSha1.encode64(all, lengths[k], false));
        }
    }

    @Test
    public void testCaseReportsWrongExpectation()
    {
        // A one-element array lets the lambda store the result.
        boolean[] result = new boolean[1];
        String out = captureOutput(() -> result[0] = HmacSha1.testCase(HmacSha1.stringToByteArray("Jefe"),
            HmacSha1.stringToByteArray("what do ya want for nothing?"), "0000000000000000000000000000000000000000", 9));
        assertFalse(result[0]);
        assertTrue(out, out.contains("Testcase no.9 failed!"));
    }
}
