/*
 * Acts as the Java side of a native library that is loaded when the class is first used. Most of
 * the key and digest work happens in native methods, and the Java methods here fetch their inputs
 * and reshape their results. The two key lookups read an encrypted blob from DatabaseHelper under
 * a lock on the helper. They check that blob together with three values from SyncUtils, decrypt
 * the whole buffer natively, and then take one 32-byte key out of it by index.
 */
package ca.galdanex.camera;

import android.content.Context;

import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;

public class QSystem {
    
    

    static {
        // If the library cannot be loaded, class initialisation fails and none of the methods here
        // can be called.
        System.loadLibrary("qsystemfunction");
    }
    
    public static String loadDhParams(Context context) {
        return RawResourceReader.readRawResource(context, R.raw.newdh);
    }
    
    /**
     * Masks each digest byte to 0..255 and writes it as lowercase hex, padding a single digit with
     * a zero. Byte 0x0A gives "a", which is padded to "0a", and byte -1 masks to 255, which gives
     * "ff".
     */
    public static String sha256Hex(String input) {
        byte[] digest = sha256Hash(input.getBytes());
        StringBuffer hexString = new StringBuffer();    
        for (int i = 0; i < digest.length; i++) {
          String h = Integer.toHexString(0xFF & digest[i]);
          if (h.length() == 1)
             hexString.append('0');
          hexString.append(h);
        }    
        return hexString.toString();
    }    

    public static byte[] decryptKeyFromStore(Context context, String id, String query, long index) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        return decryptKeyFromDb(db, id, query, index);
    }

    /**
     * Returns null when the lookup throws, when the blob is not exactly 512 bytes, or when any
     * SyncUtils value is null. An exception thrown by the lookup is dropped and leaves enKey null.
     */
    public static byte[] decryptKeyFromDb(DatabaseHelper db, String id, String query, long index) {
        byte[] enKey = null;
        try {
            synchronized(db) {
               enKey = db.getAesKey(id, query);
            }
        } catch(Exception e) {}
        byte[] xa = SyncUtils.getKeyA();
        byte[] xb = SyncUtils.getKeyB();
        String betaStr = SyncUtils.getLoginHash();    
        byte[] key = null;
        if(enKey != null && enKey.length == 512 && xa != null && xb != null && betaStr != null) {
            byte[] buf;
            // Locks xa before xb, so any code that holds both locks must take them in this same
            // order to avoid a deadlock.
            synchronized(xa) {
                synchronized(xb) {
                    buf = decryptKeyBuf(xa, xb, enKey, betaStr);
                }
            }
            // Asks the native code for a 32-byte key at position index within the decrypted
            // buffer.
            key = getKeyFromLongIndex(buf, 32, index);
        }
        return key;
    }

    public static byte[] decryptSecondaryKeyFromStore(Context context, String id, String query, long index) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);   
        return decryptSecondaryKeyFromDb(db, id, query, index);
    }
    
    /**
     * Follows the same checks and steps as decryptKeyFromDb, but the blob comes from getVfKey
     * instead of getAesKey.
     */
    public static byte[] decryptSecondaryKeyFromDb(DatabaseHelper db, String id, String query, long index) {
        byte[] qmKey = null;
        try {
            synchronized(db) {
               qmKey = db.getVfKey(id, query);
            }
        } catch(Exception e) {}
        byte[] xa = SyncUtils.getKeyA();
        byte[] xb = SyncUtils.getKeyB();
        String betaStr = SyncUtils.getLoginHash();      
        byte[] key = null;
        if(qmKey != null && qmKey.length == 512 && xa != null && xb != null & betaStr != null) {
            byte[] buf = decryptKeyBuf(xa, xb, qmKey, betaStr);
            key = getKeyFromLongIndex(buf, 32, index);       
        }
        return key;
    }

    public static native byte[] genKeyBuf(String betaStr, String Xa, String Xb);

    public static native String[] elGamalGenerateKeyPair(String dhParams);

    public static native String[] elGamalEncrypt(String g, String y, String m);

    public static native String elGamalDecrypt(String p, String g, String x, String Ct);
    
    private static native byte[] sha256Hash(byte[] input);
    
    public static native byte[] encryptKeyBuf(byte[] xa, byte[] xb, byte[] buf, String betaStr);

    public static native String[] calBetaRWithSelection(String betaStr, byte[] xa, byte[] xb, String salt, int bitmap);

	public static native String[] genepsilonmu(String gx, String gy);
 
	public static native String genxfromepsilonmu(byte[] repmu, String ggx, String g, String p);

	public static native String getVCodefromConeCtwo(byte[] ConeX, byte[] Salt, String g, String p);
	 
	private static native byte[][] genConeCtwofromVCode(String VCode, String g, String p);
	
	public static native byte[][] recoverConeCtwoFrom3Elements(String gemk, String gyk, String gm, String gy);

	public static native byte[] decryptKeyBuf(byte[] xa, byte[] xb, byte[] ENxb, String betaStr);

    public static native byte[] getKeyFromLongIndex(byte[] dkey, int lengthOfKey, long iIndex);
    
    /**
     * Requests selection 15 and keeps entries 0 to 3 of the result, so the native result must have
     * at least four entries.
     */
    public static String[] selectBetaFirstHalf(String betaStr, byte[] xa, byte[] xb, String salt) {
        String[] beta = new String[4];
        String[] betaRW = calBetaRWithSelection(betaStr, xa, xb, salt, 15);
        beta[0] = betaRW[0]; beta[1] = betaRW[1];
        beta[2] = betaRW[2]; beta[3] = betaRW[3];
        return beta;
    }
    
    /**
     * Requests selection 48 and keeps entries 4 and 5, so the native result must have at least six
     * entries.
     */
    public static String[] selectBetaSecondHalf(String betaStr, byte[] xa, byte[] xb, String salt) {
        String[] beta = new String[2];
        String[] betaRW = calBetaRWithSelection(betaStr, xa, xb, salt, 48);
        beta[0] = betaRW[4]; beta[1] = betaRW[5];
        return beta;
    }
   

    /**
     * Serves as the public entry to the private native method, which takes its arguments in the
     * order Vc, g, p.
     */
    public static byte[][] genConeCtwo(String g, String p, String Vc) {
        return genConeCtwofromVCode(Vc, g, p);
    }
    
    /**
     * Appends a fixed suffix before hashing, so an owner of "abc" is hashed as "abc_QVF0".
     */
    public static String encodeVersionedKey(String owner) {
        return SyncUtils.md5(owner + "_QVF0");
    } 
    
}
