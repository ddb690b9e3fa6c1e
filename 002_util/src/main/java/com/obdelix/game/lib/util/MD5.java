/*
 * Hashes the running app's first signing certificate with MD5 and hex-encodes the digest. Any
 * failure, including a package with no signatures, returns null.
 */
package com.obdelix.game.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * @return lower-case hex MD5 of the game's first signing certificate, null when it can't be read
	 */
	public static String getMD5(Context context) {
		try {
			byte[] cert = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(cert)) {
				// Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints ff
				// and byte 10 prints 0a; 16 digest bytes give 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
