/*
 * Holds two string constants, each produced by StringDecoder.decode when the class is initialized.
 */
package unnamed;

import com.busket.support.StringDecoder;

public class KeyConstants {

    public static final String keyPrimary = StringDecoder.decode("");
    public static final String keySecondary = StringDecoder.decode("");
}
