/*
 * Reversibly turns a string into hex by XOR with the repeating bytes of a fixed token, and back
 * again; null or empty input is returned unchanged by both methods.
 */
package com.eltera.utils;

import android.util.Log;

public class Encryptor {
	
    /**
     * Shared key for both directions; changing it stops earlier encoded strings from decoding.
     */
    static String token = "BUZZI";
	public static String encoding(String target) {
		String output = null;
		if(target != null && target.equalsIgnoreCase("") == false)
		{
			byte[] stroken = target.getBytes();
			byte[] token_b = token.getBytes();
			// each byte XOR the matching token byte, written as two hex digits
			
			output = "";
			byte    sourceA = 0x00;
			byte    sourceB = 0x00;
			byte charoutput=0x00;
			for (int i =0; i < stroken.length; i++) {
				sourceA = stroken[i];
				// Token bytes repeat, so input byte 5 uses token byte 0 again.
				sourceB = token_b[i%token_b.length];
				charoutput=(byte)(sourceA^sourceB);
			
				// Pads to two digits; e.g. 'a' (0x61) XOR 'B' (0x42) is 0x23, written "23".
				if(charoutput>0x0F)
				{
					output = output+Integer.toHexString(charoutput);
					System.out.println(Integer.toHexString(charoutput));
				}
				else
				{
					output = output+"0"+Integer.toHexString(charoutput);
					System.out.println("0"+Integer.toHexString(charoutput));
				}
			}
		}
		else
		{
			output = target; 
		}
		
		return output;
	}
		
	public static String decoding(String target) {

		Log.d("Login", "decoding: "+target);
		String output = null;
		if(target != null && target.equalsIgnoreCase("") == false)
		{
			// Two hex characters per byte; an odd trailing character is ignored.
			byte[] stroken = new byte[target.length()/2];

			try
			{
				output = "";
				for (int i =0; i < stroken.length; i++) {
					// A non-hex pair throws NumberFormatException, caught below to return null.
					stroken[i]=Integer.decode("0x"+target.substring(i*2,i*2+2)).byteValue();
					System.out.println("byte = "+stroken[i]);
				}
				byte[] token_b = token.getBytes();
				for (int i =0; i < stroken.length; i++) {
					byte    sourceA = stroken[i];
					byte    sourceB = token_b[i%token_b.length];
					// XOR with the same token byte restores the original: 0x23 XOR 0x42 gives 'a'.
					char charoutput = (char)(sourceA^sourceB);
					output = output+charoutput;
				}
			}
			catch(NumberFormatException e)
			{
				Log.e("Encryptor", "NumberFormatException "+target);
				output = null;
			}
			
		}
		else
		{
			output = target; 
		}
		
		return output;
	}
	
}
