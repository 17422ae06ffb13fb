package argo.agent.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

public class DigestManager {
    
    /**
     * digest arithmetic, string in the platform default charset
     * 
     * @param message original string
     * @param algorithm kind of digest algorithms 
     * @return return base64 encoded digest string
     * @throws Exception
     * 
     */
    public static String digest(String message, String algorithm) throws Exception {
        return new String(digest(message, algorithm, true));
    }

    /**
     * digest arithmetic
     * 
     * @param message original string
     * @param algorithm kind of digest algorithms
     * @param charSet   encoding classification
     * @return base64 encoded digest string
     * @throws Exception 
     */
    public static String digest(String message, String algorithm, String charSet) throws Exception 
    {
    	byte[] digestedMsg = null;
    	String result = null;
		try 
		{
			digestedMsg = digest(message, algorithm, charSet, true);
			result = new String(digestedMsg, charSet);
		} 
		catch (UnsupportedEncodingException e) 
		{
			throw new Exception(e);
		}
        return result;
    }

    /**
     * digest arithmetic
     * 
     * @param message original string
     * @param algorithm kind of digest algorithms
     * @param charSet   encoding classification
     * @param doEncode need Base64
     * @return digested bytes, base64 encoded if doEncode
     * @throws Exception 
     */
    public static byte[] digest(String message, String algorithm, String charSet, boolean doEncode) throws Exception {
    	byte[] byteMsg = null;
    	byte[] digestedMsg = null;
		try 
		{
			byteMsg = message.getBytes(charSet);	
			digestedMsg = digest(byteMsg, algorithm, doEncode);
		} 
		catch (UnsupportedEncodingException e) {
			throw new Exception(e);
		} 
        return digestedMsg;
    }

    /**
     * digest arithmetic
     * 
     * @param message original string
     * @param algorithm kind of digest algorithms
     * @param doEncode need Base64
     * @return digested bytes, base64 encoded if doEncode
     * @throws Exception 
     */
    public static byte[] digest(String message, String algorithm, boolean doEncode) throws Exception 
    {
        return digest(message.getBytes(), algorithm, doEncode);
    }

    /**
     * digest arithmetic
     * 
     * @param message original bytes
     * @param algorithm kind of digest algorithms
     * @return base64 encoded bytes
     * @throws Exception 
     */
    public static byte[] digest(byte[] message, String algorithm) throws Exception 
    {
        return digest(message, algorithm, true);
    }

    /**
     * digest arithmetic
     * 
     * @param message original bytes
     * @param algorithm kind of digest algorithms
     * @param doEncode need Base64
     * @return digested bytes, base64 encoded if doEncode
     * @throws Exception 
     */
    public static byte[] digest(byte[] message, String algorithm, boolean doEncode) throws Exception 
    {
        byte[] encodedMsg = null;
        byte[] digestedMsg = null;
		try 
		{
			digestedMsg = MessageDigest.getInstance(algorithm).digest(message);
			
	        if (doEncode) 
	        {
	        	encodedMsg = new Base64().encode(digestedMsg);
	        } 
			else 
			{
	        	encodedMsg = digestedMsg;
	        }
		} 
		catch (NoSuchAlgorithmException e) 
		{
			throw new Exception(e);
		} 
      
        return encodedMsg;
    }
}
