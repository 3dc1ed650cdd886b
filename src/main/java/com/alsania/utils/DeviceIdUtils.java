/*
 * Produces a device id that stays the same across calls by caching it in a file. getDeviceId reads
 * the file first; if it is missing or empty, it hashes the network hardware address with MD5, or,
 * when no address is found, hashes a random UUID and adds a "temp" prefix, then writes the result
 * back through saveDeviceId. The file sits under external storage when that is mounted and
 * otherwise under the app's internal files directory, so which copy is read depends on the current
 * storage state.
 */
package com.alsania.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

public class DeviceIdUtils {
	
	public static String getDeviceId( Context context ){
		String temp = readDeviceId(context);
		StringBuffer substr = new StringBuffer();
		// readDeviceId returns null when the file can't be opened and an empty string when the
		// file is empty; both cases fall through to building a new id.
		if( temp != null && !"".equals(temp) ){
			return temp;
		}else{
			try {
                String macAddress = getMacAddress( context );
					// Stripping the colons turns a 6-byte address into 12 hex chars before
					// hashing; an empty address leaves substr empty and sends control to the UUID
					// branch.
					substr.append( macAddress.replace(":", "") );
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			if(substr.length() > 0 ){
				String s = md5( substr.toString(), false );
				if(substr.length() > 0 ){
		            saveDeviceId( s, context );
				}
		        return s;
			}else{
				substr.append( UUID.randomUUID().toString().replace("-", "") );
				String s = "temp" + md5( substr.toString(), false ).substring(4);
				if(substr.length() > 0 ){
		            saveDeviceId( s, context );
				}
		        // The UUID-based id is saved and returned with "temp" in place of its
		        // first 4 hex chars, so it stays 32 chars long.
		        return s;
			}
			
		}
	}
	
	/**
	 * Returns the 32-char hex MD5 of value, encoded with the platform default charset, or an empty
	 * string if hashing throws.
	 */
	public static String md5( final String value, boolean upperCase){
        String re_md5 = "";  
        try {  
            MessageDigest md = MessageDigest.getInstance("MD5");  
            byte[] md5 = md.digest(value.getBytes());  
            return toHex(md5,  upperCase);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return re_md5;  
    }  
  
    public static String toHex(final byte[] md5, boolean upperCase){  
        StringBuffer sb = new StringBuffer();  
        for (int i = 0; i < md5.length; i++) {  
            // Bytes are signed, so negatives are shifted into 0..255, e.g. -1 becomes 255 and
            // prints as ff; values under 16 get a leading zero so each byte is exactly two chars.
            int d = (int)md5[i];  
            if (d < 0) {  
                d += 256;  
            }  
            if (d < 16) {  
                sb.append("0");  
            }  
            sb.append(Integer.toHexString(d));  
        }
        return upperCase ? sb.toString().toUpperCase() : sb.toString().toLowerCase();  
    }  
	
    public static void saveDeviceId( final String ackermid, Context context){
        File re_file = getIdFile( context );
        try {
            FileOutputStream o = new FileOutputStream( re_file );
            OutputStreamWriter oWriter = new OutputStreamWriter( o, "UTF-8" );
            oWriter.write( ackermid );
            oWriter.close();
        } catch( IOException ex ) {
            ex.printStackTrace();
        }
    }
    
    public static String readDeviceId( Context context ){  
        File re_file = getIdFile(context);
        StringBuffer mubao = new StringBuffer();
        try {
            FileInputStream o = new FileInputStream( re_file );
            InputStreamReader reader = new InputStreamReader( o, "UTF-8" );
            BufferedReader bufReader = new BufferedReader( reader );
            int d;
            // Reads one char at a time until end of stream; the whole content, untrimmed, is the
            // id.
            while((d = bufReader.read()) > -1){
                mubao.append( (char)d );
            }
            bufReader.close();
            return mubao.toString();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;          
    }
    
    private static String getMacAddress( Context context ){  
        StringBuffer buffer = new StringBuffer();  
        try{  
            // eth1 is tried first and wlan0 only when eth1 isn't found; if neither exists the
            // result is an empty string.
            NetworkInterface iF = NetworkInterface.getByName("eth1");  
            if (iF == null) {  
                iF = NetworkInterface.getByName("wlan0");  
            }  
            if( iF == null ){ 
                return "";  
            }      	
            byte[] addr = iF.getHardwareAddress();  
            for (byte b : addr) {  
                // Each byte becomes two uppercase hex digits plus a colon, and the trailing colon
                // is removed afterwards.
                buffer.append(String.format("%02X:", b));  
            }  
            if (buffer.length() > 0) {  
                buffer.deleteCharAt(buffer.length() - 1);  
            }  
       
            return buffer.toString();  
        }catch (SocketException e){  
            e.printStackTrace();  
            return "";  
        }     
    }
    
	private static File getIdFile( Context context ){

        File re_file = null;
		String staus =  Environment.getExternalStorageState();
		// Both branches use the same relative folder and file name and create the folder if
		// needed; only the base directory differs.
		if( staus.equals(Environment.MEDIA_MOUNTED) ){
			File file = new File( Utils.getStorageDir(), "ergfxcvdf/cache/devices" );
			if( !file.exists() ){
                file.mkdirs();
            }
            re_file = new File( file, "YOUDEVICESOK" );
		}else{
			File file = new File( context.getFilesDir(), "ergfxcvdf/cache/devices" );
			if( !file.exists() ){
                file.mkdirs();
            }
            re_file = new File( file, "YOUDEVICESOK");
		}
		
		return re_file;
	}

}
