/*
 * Holds a minVersion/maxVersion pair and three more values (poXgZ, qtTmP, ZYsBd). They are filled
 * either by load, from a JSON object whose keys come from StringDecoder, or by update, from a
 * VersionConfigUpdate. Both paths leave maxVersion at least minVersion.
 */
package com.facebook.internal;

import com.skrr.ness.StringDecoder;

import org.json.JSONObject;

public class VersionConfig {

    /**
     * 最小版本
     */
	public int minVersion = 8; 

    /**
     * 最大版本
     */
	public int maxVersion = 8;

	public boolean poXgZ = true;

	public boolean qtTmP = false;

	public int ZYsBd;

	public static VersionConfig create() {
		return new VersionConfig();
	}

	public void update(VersionConfigUpdate update) {
		applyVersions(update);
	}

	private void applyVersions(VersionConfigUpdate update) {
		// -1 in the update means "keep the current value".
		if(update.minVersion != -1) {
			this.minVersion = update.minVersion;
		}
		
		if(update.maxVersion != -1) {
			this.maxVersion = update.maxVersion;
		}
		// Raises max to min when they cross: min 10 and max 8 give max 10.
		this.maxVersion = Math.max(this.minVersion, this.maxVersion);
	}

	public void load(JSONObject json) {
		if (json == null) {
            return ;
        }

		// load reads only minVersion, defaulting to 8; maxVersion is never taken from JSON and is
		// only raised to minVersion on the next line.
		minVersion = json.optInt(StringDecoder.decode("").trim(), 8);
		maxVersion = Math.max(minVersion, maxVersion);

		poXgZ = json.optBoolean(StringDecoder.decode(""), true);
		qtTmP = json.optBoolean(StringDecoder.decode(""), false);

		// ZYsBd defaults to 0 when the key is absent or not a number.
		ZYsBd = json.optInt(StringDecoder.decode("").trim(), 0);
	}

	@Override
	public String toString() {
		return new StringBuffer().append(StringDecoder.decode("")+ minVersion)
                                 .append(StringDecoder.decode("")+ZYsBd)
                                 .append(StringDecoder.decode("")+qtTmP)
                                 .toString();

	}
}
