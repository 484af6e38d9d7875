/*
 * Maps file extensions to a type code and a MIME type. A static block fills both maps once and
 * builds supportedExtensions. getMimeType takes the text after the last dot, upper-cases it and
 * looks it up. The is*File checks compare the resulting code with 31, 32 or 33.
 */
package com.velvoro.module.edit.utils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * mimetype数据
 */
public class MimeTypeUtils
{
	private static HashMap<String,MimeType> typeByExtension = new HashMap<String,MimeType>();
	/**
	 * Keyed by MIME string. When several extensions share a MIME type the last register call wins,
	 * so video/mp4 maps to 22 (M4V), not 21.
	 */
	private static HashMap<String,Integer> typeByMime = new HashMap<String,Integer>();
	
	public static class MimeType {
		MimeType(int typeCode, String mimeType) {
			super();
			this.typeCode = typeCode;
			this.mimeType = mimeType;
		}
		public int typeCode;
		public String mimeType; 
	}
	
	static {
		// Audio
		register("MP3", 1, "audio/mpeg");
		register("M4A", 2, "audio/mp4");
		register("WAV", 3, "audio/x-wav");
		register("AMR", 4, "audio/amr");
		register("AWB", 5, "audio/amr-wb");
		register("WMA", 6, "audio/x-ms-wma");
		register("OGG", 7, "application/ogg");
		register("MID", 11, "audio/midi");
		register("XMF", 11, "audio/midi");
		register("RTTTL", 11, "audio/midi");
		register("SMF", 12, "audio/sp-midi");
		register("IMY", 13, "audio/imelody");		
		// Video
		register("MP4", 21, "video/mp4");
		register("M4V", 22, "video/mp4");
		register("3GP", 23, "video/3gpp");
		register("3GPP", 23, "video/3gpp");
		register("3G2", 24, "video/3gpp2");
		register("3GPP2", 24, "video/3gpp2");
		register("WMV", 25, "video/x-ms-wmv");
		// Image
		register("JPG", 31, "image/jpeg");
		register("JPEG", 31, "image/jpeg");
		register("GIF", 32, "image/gif");
		register("PNG", 33, "image/png");
		register("BMP", 34, "image/x-ms-bmp");
		register("WBMP", 35, "image/vnd.wap.wbmp");
		register("WEBP", 36, "image/webp");
		// playlist file type
		register("M3U", 41, "audio/x-mpegurl");
		register("PLS", 42, "audio/x-scpls");
		register("WPL", 43, "application/vnd.ms-wpl");
		
		StringBuilder sb = new StringBuilder();
		// The loop follows HashMap order, not registration order, and produces a comma-separated
		// list with no spaces.
		for(String extension: typeByExtension.keySet()) {
			if (sb.length()>0) sb.append(',');
			sb.append(extension);
		}
		// The field is declared below without an initializer, so the value set here stays.
		supportedExtensions = sb.toString();
	}

	/**
	 * Registering the same extension again replaces its earlier entry.
	 */
	static void register(String extension, int typeCode, String mimeType) {
		typeByExtension.put(extension, new MimeType(typeCode,mimeType));
		typeByMime.put(mimeType, new Integer(typeCode));
	}
	
	public static MimeType getMimeType(String filePath) {
		// For example, "/x/Photo.Jpeg" yields "JPEG" and code 31, while "/x.dir/file" yields
		// "DIR/FILE" and null. filePath must not be null.
		int position = filePath.lastIndexOf(".");
		if (position<0) return null;
		return typeByExtension.get(filePath.substring(position+1).toUpperCase());
	}

	public static boolean isGifFile(String filePath)
	{
		MimeType mt = getMimeType(filePath);
		if (mt != null) {
			return (mt.typeCode == 32);
		}
		return false;
	}

	public static boolean isJpegFile(String filePath)
	{
		MimeType mt = getMimeType(filePath);
		if (mt != null) {
			return (mt.typeCode == 31);
		}
		return false;
	}

	public static boolean isPngFile(String filePath)
	{
		MimeType mt = getMimeType(filePath);
		if (mt != null) {
			return (mt.typeCode == 33);
		}
		return false;
	}
	
	public static boolean isImageFileType(int type)
	{
		// Codes 31 to 36 are the image block registered above, JPG through WEBP.
		return (type>=31 && type<=36);
	}

	public static String supportedExtensions;
	
}
