package com.facebook.internal;

import com.skrr.ness.StringDecoder;

import org.json.JSONObject;

public class Pvmld {

    /**
     * 最小版本
     */
	public int RRIwU_3 = 8; 

    /**
     * 最大版本
     */
	public int OuzSX = 8;

	public boolean poXgZ = true;

	public boolean qtTmP = false;

	public int ZYsBd;

	public static Pvmld RRIwU() {
		Pvmld result = new Pvmld();

		return result;
	}

	public void RRIwU(zWkiW update) {
		OuzSX(update);
	}

	private void OuzSX(zWkiW update) {
		if(update.mDVdb != -1) {
			this.RRIwU_3 = update.mDVdb;
		}
		
		if(update.PkjMI != -1) {
			this.OuzSX = update.PkjMI;
		}
		this.OuzSX = Math.max(this.RRIwU_3, this.OuzSX);
	}

	public void RRIwU(JSONObject json) {
		if (json == null) {
            return ;
        }

		RRIwU_3 = json.optInt(StringDecoder.decode("").trim(), 8);
		OuzSX = Math.max(RRIwU_3, OuzSX);

		poXgZ = json.optBoolean(StringDecoder.decode(""), true);
		qtTmP = json.optBoolean(StringDecoder.decode(""), false);

		ZYsBd = json.optInt(StringDecoder.decode("").trim(), 0);
	}

	@Override
	public String toString() {
		return new StringBuffer().append(StringDecoder.decode("")+ RRIwU_3)
                                 .append(StringDecoder.decode("")+ZYsBd)
                                 .append(StringDecoder.decode("")+qtTmP)
                                 .toString();

	}
}
