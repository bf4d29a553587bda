/*
 * Adapts a smart card that takes hex-string commands through the mcc object from BaseCard to an
 * API of int status codes. Each operation builds a hex command, sends it with mcc.SendAPDU and
 * treats 0 from HandleApduErrCode as success. The reply is split into a data part and the status
 * suffix returned by getCode, and the data part is decoded into the caller's arrays. File reads
 * and writes, random generation and RSA input are split into one command per slice and
 * reassembled. Keys and certificates are stored as fixed byte layouts through SelectFile followed
 * by ReadFile or WriteFile. A SIM watcher created at construction is registered by InitSmartCard
 * and cancelled by CloseSEService or finalize.
 */
package com.ralvalor.cc;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lanbemex.model.Card;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CoverCard extends BaseCard {
    /**
     * Flags for RSASign, RSASignVerify and the public SM2 sign and verify methods. SIGN_HASH means
     * the caller passes a ready digest; SIGN_NOHASH means the digest is computed here first.
     */
    public static final int SIGN_HASH = 0;
    public static final int SIGN_NOHASH = 1;
    /**
     * Upper bound on SM2Decrypt input: 256 - 11 = 245 bytes.
     */
    public static final int	SM2_DEC_MAX_LENGTH 	= (256-11);
    /**
     * Upper bound on SM2Encrypt plaintext: 245 - 97 = 148 bytes. The 97 bytes (65 + 32) are the
     * blocks SM2CipherSwap moves around the payload.
     */
    public static final int	SM2_ENC_MAX_LENGTH 	= (SM2_DEC_MAX_LENGTH - 97);
    /**
     * Largest input slice RSA_Calc_1 sends in one command. Longer inputs go out as a first slice,
     * middle slices and a last slice of up to this size.
     */
    private static final int RSA_CHUNK_SIZE = 237;
    /**
     * Registered in both InitSmartCard variants and cancelled in CloseSEService and finalize; its
     * callback can reopen the card service.
     */
    private SimStateReceive mSimStateReceive;
    /**
     * Set by onCreate through reflection. It is also handed to the no-argument InitSmartCard and
     * to the SIM watcher, so it may be null in both places.
     */
    private Application mApplication;

    /**
     * Calls the static ActivityThread.currentApplication by reflection, so the caller does not
     * have to supply a Context. Returns null when any reflective step throws.
     */
    private Application getApplication(){
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentApplication");
            // currentApplication is static, so the receiver passed to invoke is ignored.
            return (Application)method.invoke(activityThreadClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Both constructors end in onCreate, so every instance owns a SIM watcher. The watcher is only
     * registered later, by InitSmartCard.
     */
    public CoverCard(){
        super();
        onCreate();
    }

    /**
     * Builds the SIM watcher with a callback that probes the card and reopens the service when the
     * probe fails.
     */
    private void onCreate(){
        mApplication = getApplication();
        mSimStateReceive = new SimStateReceive(mApplication, new SimStateCallback() {
            @Override
            public void InitSmartCard() {
                XDJA_DEVINFO info = new XDJA_DEVINFO();
                int r = GetDevInfo(info);
                if(r != 0 || null == info.getCardId()){
                    mcc.CloseSEService();
                    mcc.InitSmartCard(mApplication);
                }
            }
        });
    }
    public CoverCard(Card cc){
        super(cc);
        onCreate();
    }

    @Override
    public int SendAPDU(byte[] send, int slen, byte[] recv, int[] rlen) {
        int		r = XKR_PARAMETER;

        // r stays XKR_PARAMETER when an argument is missing, and also when recv is shorter than
        // the reply; in that case nothing is copied.
        if(null != send && slen > 0 && null != recv){
            String s = new String(send, 0, slen);
            try {
                Log.d("CoverCard", "send [" + s + "]");
                s = mcc.SendAPDU(s);
                Log.d("CoverCard", "recv [" + s + "]");
                if(null != s && !s.isEmpty()){
                    if(recv.length >= s.length()){
                        System.arraycopy(s.getBytes(), 0, recv, 0, s.length());
                        rlen[0] = s.length();
                        r = 0;
                    }
                } else {
                    // A null or empty reply, or any exception from the channel, is reported as
                    // XKR_UNKNOWN.
                    r = XKR_UNKNOWN;
                }
            } catch (Exception e){
                e.printStackTrace();
                r = XKR_UNKNOWN;
            }
        }

        return r;
    }

    @Override
    public boolean InitSmartCard(Context context) {
        mSimStateReceive.register();
        return mcc.InitSmartCard(context);
    }

    @Override
    public boolean InitSmartCard() {
        mSimStateReceive.register();
        return mcc.InitSmartCard(mApplication);
    }

    @Override
    public void CloseSEService() {
        mSimStateReceive.cancel();
        mcc.CloseSEService();
    }

    @Override
    public int VerifyPIN(int role, byte[] pin, int len) {
        byte[] psw = null;
        int r = 0;
        psw = check_and_gen_password(pin, len);

        if(psw == null){
            Log.e("CoverCard", "[erro] VerifyPIN: illegal pin format");
            r = XKR_PARAMETER;
        } else {
            r = mcc.VerifyPIN(role, psw);
        }

        return r;
    }

    /**
     * Puts role as one byte into a fixed header; for example, role 1 gives B01D010100. Returns
     * HandleApduErrCode's value for the full reply, and no data part is parsed here.
     */
    public int GetPINTryCount(int role){
        int		r = 0;

        String icmd = String.format("B01D01%02X00", role);
        try{
            Log.i("CoverCard", "[info] GetPinTryCount [send][" + icmd + "]"); 
            String resp = mcc.SendAPDU(icmd);
            Log.i("CoverCard", "[info] GetPinTryCount [recv][" + resp + "]");
            r = HandleApduErrCode(resp);
        } catch (Exception e){
            Log.e("CoverCard", "[erro] GetPinTryCount dumps[" + e.getMessage() + "]");
            e.printStackTrace();
            r = XKR_UNKNOWN;
        }

        return r;
    }

    /**
     * Returns null unless pin has at least 6 bytes, len is in 6..16 and len fits in pin. When len
     * equals pin.length, the same array is returned. Otherwise the first len bytes are copied; for
     * example, a 20-byte pin with len 8 yields a new 8-byte array.
     */
    private byte[] check_and_gen_password(byte[] pin, int len){
        byte[] psw = null;

        if(null != pin && pin.length >= 6 && len >= 6 && len <= 16 && len <= pin.length){
            if(len != pin.length){
                psw = new byte[len];
                System.arraycopy(pin, 0, psw, 0, len);
            } else {
                psw = pin;
            }
        }

        return psw;
    }

    @Override
    public int ChangePIN(int role, byte[] oldPIN, int oldLEN, byte[] newPIN, int newLEN) {
        int		r = 0;
        byte[] oss = null;
        byte[] nss = null;

        oss = check_and_gen_password(oldPIN, oldLEN);
        nss = check_and_gen_password(newPIN, newLEN);
        if(oss == null){
            Log.e("CoverCard", "[erro] VerifyPIN: illegal oldPIN format");
            r = XKR_PARAMETER;
        } else if(nss == null){
            Log.e("CoverCard", "[erro] VerifyPIN: illegal newPIN format");
            r = XKR_PARAMETER;
        } else {
            r = mcc.ChangePIN(role, oss, nss);
        }

        return r;
    }

    @Override
    public int UnlockPIN(int pukId, byte[] puk, int pukLen, byte[] pin, int pinLen) {
        int r = 0;
        byte[] PUK = null;
        byte[] psd = null;

        // pukLen == 8 rejects any other PUK length before check_and_gen_password runs.
        if(pukLen == 8 && puk.length >= 8){
            PUK = check_and_gen_password(puk, pukLen);
            if(PUK == null){
                Log.e("CoverCard", "[erro] UnlockPIN: invalid parameter, illegal puk");
                r = XKR_PARAMETER;
            } else {
                psd = check_and_gen_password(pin, pinLen);
                if(psd == null){
                    Log.e("CoverCard", "[erro] VerifyPIN: illegal pin format");
                    r = XKR_PARAMETER;
                } else {
                    r = mcc.UnlockPIN(pukId, PUK, psd);
                }
            }
        } else {
            Log.e("CoverCard", "[erro] UnlockPIN: invalid parameter, illegal puk length");
            r = XKR_PARAMETER;
        }

        return r;
    }


    /**
     * Fetches len random bytes in a single command, with len as its final byte. The data part must
     * be exactly 2 * len hex characters; for example, len 16 needs 32 characters. Any other length
     * returns XKR_UNKNOWN and leaves arr untouched.
     */
    private int getSingleRandom(int len, byte[] arr){
        int		r = 0;
        // len is masked to one byte, so it must stay at or below 255. GenRandom caps it at
        // ONCE_MAX_LENGHT.
        String icmd = String.format("B0120000%02x", len & 0xff);

        try{
            String recv = mcc.SendAPDU(icmd);
            String code = getCode(recv);
            r = HandleApduErrCode(code);
            if(r != 0){
                Log.e("CoverCard", "[erro] getSingleRandom: SendApud recv[" + recv + "]");
            } else {
                // The status code from getCode is the suffix of recv, so the data part is
                // everything before it.
                int recv_data_len = recv.length() - code.length();
                String data = recv.substring(0, recv_data_len);
                if (len*2 != recv_data_len) {
                    Log.e("CoverCard", String.format("[erro] getSingleRandom: len[%d], data[%d][%s]", len, recv_data_len, recv.substring(0, recv_data_len)));
                    r = XKR_UNKNOWN;
                } else {
                    // Only reached when the hex length matches, so Str2Byte decodes exactly len
                    // bytes into arr.
                    Util.Str2Byte(data, arr, null);
                }
            }
        } catch (Exception e) {
            Log.e("CoverCard", "[erro] getSingleRandom dumps [" + e.getMessage() + "]");
            e.printStackTrace();
            r = XKR_UNKNOWN;
        }

        return r;
    }

    @Override
    public int GenRandom(int len, byte[] arr){
        int r = 0;
        int total = 0;
        int once = 0;

        // len 0 succeeds without touching arr, even when arr is null.
        if(len == 0){
            r = 0;
        } else  if(arr == null || arr.length < len){
            Log.e("CoverCard", "[erro] GenRandom: invalid parameter, arr");
            r = XKR_PARAMETER;
        } else {
            while(total < len){
                    once = len - total;
                    if(once > ONCE_MAX_LENGHT)
                    once = ONCE_MAX_LENGHT;
                    // Each slice gets a fresh buffer, so a failed command never writes into arr.
                    byte[] onceb = new byte[once];
                    r = getSingleRandom(once, onceb);
                    if(r != 0){
                        Log.e("CoverCard", "[erro] GenRandom: getSingleRandom [" + r + "]");
                        break;
                    }
                    // Copies the slice to offset total, which is the number of bytes already
                    // delivered.
                    System.arraycopy(onceb, 0, arr, total, once);
                    total += once;
            }
        }

        return r;
    }

    /**
     * Sends a fixed query. Only on status 0 does it pass the data part (the reply minus getCode's
     * suffix) to dev.trans. The SIM callback uses the result and the card id to decide whether to
     * reinitialise.
     */
    public int GetDevInfo(XDJA_DEVINFO dev){
        int		r = 0;

        if(dev == null){
            Log.e("CoverCard", "[erro] GetDevInfo: dev should not be null.");
            r = XKR_PARAMETER;
        } else {
            try{
                String icmd = "B010000000";
                String recv = mcc.SendAPDU(icmd);
                String code = getCode(recv);
                r = HandleApduErrCode(code);
                if(r == 0){
                    int data_len = recv.length() - code.length();
                    dev.trans(recv.substring(0, data_len));
                }
            } catch (Exception e){
                Log.e("CoverCard", "[erro] GetDevInfo catch exceptin.");
                e.printStackTrace();
                r = XKR_UNKNOWN;
            }
        }

        return r;
    }

    @Override
    public int CreateFile(XDJA_FILE file){
        int		r = 0;

        if(null == file){
            Log.e("CoverCard", "[erro] CreateFile: invalid parameter, file should not be null.");
            r = XKR_PARAMETER;
        } else {

            String icmd = "b0e00000" + file.toApduData();
            try{
                String r_data = mcc.SendAPDU(icmd);
                r = HandleApduErrCode(r_data);
            } catch (Exception e){
                Log.e("CoverCard", "[erro] CreateFile: " + e.getStackTrace());
                r = XKR_IO_FAILED;
            }
        }

        return r;
    }

    @Override
    public int DeleteFile(byte[] id){
        int		r = 0;

        if(id == null || id.length < 2){
            Log.e("CoverCard", "[erro] DeleteFile: invalid parameter, id");
            r = XKR_PARAMETER;
        } else {
            String icmd = String.format("B004000002%02x%02x", id[0], id[1]);
            try{
                Log.i("CoverCard", "[info] DeleteFile send [" + icmd + "]");
                String recv = mcc.SendAPDU(icmd);
                Log.i("CoverCard", "[info] DeleteFile recv [" + recv + "]");
                r = HandleApduErrCode(recv);
            } catch (Exception e){
                Log.e("CoverCard", "[erro] DeleteFile dumps[" + e.getMessage() + "]");
                e.printStackTrace();
                r = XKR_IO_FAILED;
            }

        }
        return r;
    }

    @Override
    public int GetFileInfo(byte[] id, XDJA_FILE file){
        int		r = 0;

        if(id == null || id.length < 2 || file == null){
            Log.e("CoverCard", "[erro] GetFileInfo: invalid parameter, id");
            r = XKR_PARAMETER;
        } else {
            String icmd = String.format("B0B1%02X%02X%02X", id[0] & 0xff , id[1] & 0xff, XDJA_FILE.size() & 0xff);
            try{
                String recv = mcc.SendAPDU(icmd);
                // A reply too short to hold a status yields XKR_UNKNOWN before any substring is
                // taken.
                if(recv.length() < 4){
                    Log.e("CoverCard", "[erro] GetFileInfo response[" + recv + "]");
                    r = XKR_UNKNOWN;
                } else {
                    String r_data = recv.substring(0, recv.length() - 4);
                    String r_code = recv.substring(recv.length() - 4);
                    r = HandleApduErrCode(r_code);
                    if(r == 0){
                        file.parse(r_data);
                    }
                }
            } catch (Exception e){
                Log.e("CoverCard", "[erro] GetFileInfo dumps[" + e.getMessage() + "]");
                e.printStackTrace();
                r = XKR_IO_FAILED;
            }
        }

        return r;
    }

    /**
     * Makes fid the current file. ReadCert, WriteCert and the key methods call it before ReadFile
     * or WriteFile, because the read and write commands carry only an offset and never the file
     * id.
     */
    public int SelectFile(byte[] fid){
        int		r = 0;

        if(fid == null || fid.length < 2){
            Log.e("CoverCard", "[erro] SelectFile: invalid parameter, fid");
            r = XKR_PARAMETER;
        } else {
            // Masking gives exactly two hex digits per byte, even for negative bytes.
            String data = String.format("%02x%02x", fid[0] & 0xff, fid[1] & 0xff);
            String icmd = "B0A4000C02" + data;
            try{
                String recv = mcc.SendAPDU(icmd);
                r = HandleApduErrCode(recv);
            } catch (Exception e){
                Log.e("CoverCard", "SelectFile catch an exception [" + e.getMessage() + "]");
                e.printStackTrace();
                r = XKR_IO_FAILED;
            }
        }

        return r;
    }

    /**
     * Reads rlen bytes at offset pos of the selected file. pos fills four hex digits (masked to 16
     * bits) and rlen fills two; for example, pos 300 and rlen 16 give B0B0012c10. A reply with
     * fewer than rlen data bytes returns XKR_NOT_FIND_DATA.
     */
    private int SingleReadFile(byte[] fid, int pos, int rlen, byte[] out){
        int		r = 0;
        int[] riz = new int[1];
        String data = null;
        String icmd = "B0B0" + String.format("%04x", pos & 0xffff) + String.format("%02x", rlen);
        Log.i("CoverCard", "SingleReadFile[" + icmd + "]");
        try{
            String recv = mcc.SendAPDU(icmd);
            Log.i("CoverCard", "[info]SingleReadFile recv len[" + (recv == null ? 0 : recv.length()) + "]");
            String code = getCode(recv);
            r = HandleApduErrCode(code);
            if(r == 0){
                data = recv.substring(0, recv.length() - code.length());
                riz[0] = 0;
                Log.i("CoverCard", "[info] SingleReadFile " + String.format("rlen %d, riz %d", rlen, riz[0]));
                // The data part is hex, so its byte count is half its character count.
                if((data.length() / 2) < rlen){
                    Log.e("CoverCard", String.format("[erro] SingleReadFile: data size: request [%d], reply [%d]", rlen, riz[0]));
                    r = XKR_NOT_FIND_DATA;
                } else {
                    Util.Str2Byte(data, out, riz);
                }
            }

            // Positive statuses are folded into XKR_NOT_FIND_DATA; 0 and negative codes pass
            // through unchanged.
            if(r > 0){
                r = XKR_NOT_FIND_DATA;
            }
        } catch (Exception e){
            Log.e("CoverCard", "[erro] SingleReadFile exception[" + e.getMessage() + "]");
            e.printStackTrace();
            r = XKR_IO_FAILED;
        }

        return r;
    }

    @Override
    public int ReadFile(byte[] fid, int pos, int rlen, byte[] out){
        int		r = 0;
        int 	total = 0;
        int		once = 0;

        if(fid == null || fid.length < 2){
            r = XKR_PARAMETER;
            Log.e("CoverCard", "[erro] WriteFile: invalid parameter, fid");
        } else {
            // rlen 0 succeeds without checking out.
            if(rlen == 0){
                r = 0;
            } else if(out == null || out.length < rlen){
                Log.e("CoverCard", "[erro] ReadFile: invalid parameter, out");
                r = XKR_PARAMETER;
            } else {
                while(total < rlen){
                        once = rlen - total;
                        if(once > ONCE_MAX_LENGHT){
                            once = ONCE_MAX_LENGHT;
                        }
                    byte[] onceb = new byte[once];
                    r = SingleReadFile(fid, pos + total, once, onceb);
                    if(r != 0){
                        Log.e("CoverCard", "[erro] ReadFile [" + r + "]");
                        break;
                    }
                    System.arraycopy(onceb, 0, out, total, once);
                    total += once;
                }
            }
        }

        return r;
    }

    /**
     * Writes wlen bytes at offset pos of the selected file in one command: the header, four hex
     * digits of pos, one length byte, then the payload in hex. pos is formatted unmasked, so it
     * must stay within 0..0xffff to keep the header aligned.
     */
    private int SingleWriteFile(byte[] id, int pos, int wlen, byte[] data){
        int		r = 0;
        String icmd = null;
        String cla = "B0", ins = "D6";
        String p1p2 = String.format("%04x", pos);
        String p3 = String.format("%02x", wlen & 0xff);
        StringBuilder sb = new StringBuilder("");
        // Reads data[0..wlen), so data must hold at least wlen bytes. WriteFile guarantees this by
        // passing a slice of exactly that size.
        for (int i = 0; i < wlen; i++) {
            sb.append(String.format("%02x", data[i]));
        }

        icmd = cla+ins+p1p2+p3+sb.toString();

        try {
            // only the header is logged, the payload may hold key material
            Log.i("CoverCard", "[info] WriteFile [send][" + cla + ins + p1p2 + p3 + "]");
            String recv = mcc.SendAPDU(icmd);
            Log.i("CoverCard", "[info] WriteFile [recv][" + recv + "]");
            r = HandleApduErrCode(getCode(recv));

            // As in SingleReadFile, positive statuses become XKR_NOT_FIND_DATA.
            if(r > 0){
                r = XKR_NOT_FIND_DATA;
            }
        } catch (Exception e) {
            Log.e("CoverCard", "[erro] WriteFile dumps[" + e.getMessage() + "]");
            e.printStackTrace();
            r = XKR_IO_FAILED;
        }

        return r;
    }

    @Override
    public int WriteFile(byte[] id, int pos, int wlen, byte[] data){
        int		r = 0;
        int 	total = 0, once = 0;

        if(id == null || id.length < 2){
            r = XKR_PARAMETER;
            Log.e("CoverCard", "[erro] WriteFile: invalid parameter, id");
        } else {
            // wlen 0 succeeds without checking data.
            if(wlen == 0){
                r = 0;
            } else if(data == null || data.length < wlen){
                r = XKR_PARAMETER;
                Log.e("CoverCard", "[erro] WriteFile: invalid parameter, data");
            } else {
                while(total < wlen){
                        if((wlen - total) > ONCE_MAX_LENGHT){
                            once = ONCE_MAX_LENGHT;
                        } else {
                        once = wlen - total;
                        }

                    byte[] d = new byte[once];
                    System.arraycopy(data, total, d, 0, once);
                    r = SingleWriteFile(id, pos + total, once, d);
                    if(r != 0){
                        Log.e("CoverCard", "[erro] WriteFile [" + r + "]");
                        break;
                    }
                    total += once;
                }
            }
        }

        return r;
    }

    @Override
    public int ReadCert(byte[] fid, byte[] cert, int[] certlen) {
        int pos = 0;
        int r = 0;
        int total = 0;
        byte[] clen = new byte[4];

        r = SelectFile(fid);
        if(r != 0){
            Log.e("CoverCard", "[erro] ReadFile: [" + r + "]");
        } else {
            r = ReadFile(fid, pos, clen.length, clen);
            if(r != 0){
                Log.e("CoverCard", "[erro] ReadCert: read file length error.");
            } else {
                pos += 4;
                // Each masked shift keeps one byte in its own octet, so sign extension of bytes
                // 1..3 cannot spill into the higher bits.
                total = ((clen[0] << 24) & 0xff00_0000) |
                        ((clen[1] << 16) & 0x00ff_0000) |
                        ((clen[2] << 8) & 0x0000_ff00) |
                        (clen[3] & 0x0000_00ff);
                // A stored length larger than cert returns XKR_PARAMETER before the second read.
                if(cert.length < total){
                    Log.e("CoverCard", "[erro] ReadCert: cert buffer is too small.");
                    r = XKR_PARAMETER;
                } else {
                    Log.i("CoverCard", String.format("total -> 0x%08x", total));
                    r = ReadFile(fid, pos, total, cert);
                    if(r == 0 && certlen != null && certlen.length > 0){
                        certlen[0] = total;
                    }
                }
            }
        }

        return r;
    }

    @Override
    public int WriteCert(byte[] fid, byte[] cert, int certlen) {
        int r = XKR_PARAMETER;
        int pos = 0;
        byte[] clen;

        if(certlen >= 0){
            if(certlen == 0){
                r = 0;
            } else if(cert == null || cert.length < certlen){
                r = XKR_PARAMETER;
            } else {
                clen = new byte[] {(byte)((certlen >> 24) & 0x0ff )
                        , (byte)((certlen >> 16) & 0x0ff)
                        , (byte)((certlen >> 8) & 0x0ff)
                        , (byte)(certlen & 0x000000ff)};

                Log.i("CoverCard", String.format("[[[%02x, %02x, %02x, %02x]]]", clen[0], clen[1], clen[2], clen[3]));

                r = SelectFile(fid);
                if(r != 0){
                    Log.e("CoverCard", "[erro] ReadFile->[SelectFile][" + r + "]");
                } else {
                    // The length goes first, so a failed header write stops before any certificate
                    // bytes are written.
                    r = WriteFile(fid, pos, clen.length, clen);
                    if(r != 0){
                        Log.e("CoverCard", "[erro] WriteCert->[write cert length][" + r + "]");
                    } else {
                        pos += clen.length;
                        r = WriteFile(fid, pos, certlen, cert);
                        if(r != 0){
                            Log.e("CoverCard", "[erro] WriteCert->[write cert][" + r + "]");
                        }
                    }
                }
            }
        }

        return r;
    }


    @Override
    public int ReadRsaPubKey(byte[] id, XDJA_RSA_PUBKEY key) {
        int		r = 0;

        if(null == key){
            Log.e("CoverCard", "[erro] ReadRSAPublicKey: invalid parameter, key should not be null");
            r = XKR_PARAMETER;
        } else {
            int siz = 2048 / 8 + 4 + 4;
            byte[] arr = new byte[siz];
            r = SelectFile(id);
            if(r != 0){
                Log.e("CoverCard", "[erro] ReadRSAPublicKey: SelectFile [" + r + "]");
            } else {
                r = ReadFile(id, 0, siz,arr);
                if(r != 0){
                    Log.e("CoverCard", "[erro] ReadRSAPublicKey: ReaFile [" + r + "]");
                } else {
                    // The exponent offset 4 + 256 = 260 follows the full 256-byte modulus slot,
                    // whatever the key size.
                    key.bits = Util.Byte2Int(arr, 0);
                    key.e = Util.Byte2Int(arr, 4 + 256);
                    System.arraycopy(arr, 4, key.m, 0, 256);
                    r = 0;
                }
            }
        }

        return r;
    }

    @Override
    public int WriteRsaPubKey(byte[] id, XDJA_RSA_PUBKEY key) {
        int		r = 0;

        if(null == key){
            Log.e("CoverCard", "[erro] WriteRSAPublicKey: invalid key, should not be null.");
            r = XKR_PARAMETER;
        } else {
            r = SelectFile(id);
            if(r != 0){
                Log.e("CoverCard", "[erro] WriteRSAPrivateKey: SelectFile + [" + r + "]");
            } else {
                int siz0 = (2048 / 8)+4+4;
                byte[] bits = Util.Int2Byte(key.bits);
                byte[] e = Util.Int2Byte(key.e);
                byte[] arr0 = new byte[siz0];
                System.arraycopy(bits, 0, arr0, 0, 4);
                System.arraycopy(key.m, 0, arr0, 4, 256);
                System.arraycopy(e, 0, arr0, 4+256, 4);
                r = WriteFile(id, 0, siz0, arr0);
                if(r != 0){
                    Log.e("CoverCard", "[erro] WriteRSAPublicKey: WriteFile [" + r + "]");
                } else {
                    r = 0;
                }
            }
        }

        return r;
    }

    @Override
    public int WriteRsaPriKey(byte[] id, XDJA_RSA_PRIKEY key) {
        int r = 0;
        if(null == key) {
            Log.e("CoverCard", "[erro] WriteRSAPrivateKey : invalid key, should not be null.");
            r = XKR_PARAMETER;
        } else {
                r = SelectFile(id);
                if(r != 0){
                    Log.e("CoverCard", "[erro] WriteRSAPrivateKey : SelectFile [" + r + "]");
                } else {
                    // 2048 / 16 = 128 bytes per component; 5 components plus the 4-byte bit count
                    // give 644.
                    int siz = (2048 / (8 * 2)) * 5 + 4;
                    byte[] arr = new byte[siz];
                    byte[] siz0 = Util.Int2Byte(key.bits);
                    int pos = 0;
                    System.arraycopy(siz0, 0, arr, pos, 4);
                    pos += 4;
                    System.arraycopy(key.p, 0, arr, pos, 128);
                    pos += 128;
                    System.arraycopy(key.q, 0, arr, pos, 128);
                    pos += 128;
                    System.arraycopy(key.dp, 0, arr, pos, 128);
                    pos += 128;
                    System.arraycopy(key.dq, 0, arr, pos, 128);
                    pos += 128;
                    System.arraycopy(key.ce, 0, arr, pos, 128);
                    r = WriteFile(id, 0, siz, arr);
                    if(r != 0){
                        Log.e("CoverCard", "[erro] WriteRSAPrivateKey : WriteFile [" + r + "]");
                    } else {
                        r = 0;
                    }
                }
        }

        return r;
    }

    @Override
    public int ReadSm2PubKey(byte[] id, XDJA_SM2_PUBKEY key) {
        int		r = 0;

        if(null == key){
            Log.e("CoverCard", "[erro] ReadSM2PublicKey: invalid key, should not be null");
            r = XKR_PARAMETER;
        } else {
            r = SelectFile(id);
            if(r != 0){
                Log.e("CoverCard", "[erro] ReadSM2PublicKey: SelectFile [" + r + "]");
            } else {
                int sm2keylen = 256 / 8;
                int siz = sm2keylen * 2;
                byte[] arr = new byte[siz];
                r = ReadFile(id, 0, siz,arr);
                if(r != 0){
                    Log.e("CoverCard", "[erro] ReadSM2PublicKey : ReadFile [" + r + "]");
                } else {
                    System.arraycopy(arr, 0, key.x, 0, sm2keylen);
                    System.arraycopy(arr, sm2keylen, key.y, 0, sm2keylen);
                    r = 0;
                }
            }
        }

        return r;
    }

    @Override
    public int WriteSm2PubKey(byte[] id, XDJA_SM2_PUBKEY key) {
        int		r = 0;

        if(null == key){
            Log.e("CoverCard", "[erro] WriteSM2PublicKey: invalid key, should not be null");
            r = XKR_PARAMETER;
        } else {
            r = SelectFile(id);
            if(r != 0){
                Log.e("CoverCard", "[erro] WriteSM2PublicKey: SelectFile [" + r + "]");
            } else {
                int siz = 32 * 2;
                byte[] arr = new byte[siz];
                System.arraycopy(key.x, 0, arr, 0, 32);
                System.arraycopy(key.y, 0, arr, 32, 32);
                r = WriteFile(id, 0, siz, arr);
                if(r != 0){
                    Log.e("CoverCard", "[erro] WriteSM2PublicKey: WriteFile [" + r + "]");
                } else {
                    r = 0;
                }
            }
        }

        return r;
    }

    @Override
    public int WriteSm2PriKey(byte[] id, XDJA_SM2_PRIKEY key) {
        int		r = 0;

        if(null == key){
            Log.e("CoverCard", "[erro] WriteSM2PrivateKey: invalid key, should not be null");
            r = XKR_PARAMETER;
        } else {
            r = SelectFile(id);
            if(r != 0){
                Log.e("CoverCard", "[erro] WriteSM2PrivateKey: SelectFile [" + r + "]");
            } else {
                int siz = 32;
                r = WriteFile(id, 0, siz, key.d);
                if(r != 0){
                    Log.e("CoverCard", "[erro] WriteSM2PrivateKey: WriteFile [" + r + "]");
                } else {
                    r = 0;
                }
            }
        }

        return r;
    }

    @Override
    public int RSA_Calc(byte[] id, byte[] dat, int siz, byte[] cip, int[] ciz, boolean padding) {
        int		r = 0;
        int		pad = 0, type = 0, times = 0, index = 0;
        byte[] once = null;
        int oize = 0;

        if(id == null || id.length < 2 ){
            r = XKR_PARAMETER;
        } else if(null == dat || dat.length < siz){
            r = XKR_PARAMETER;
        } else if(null == ciz || ciz.length == 0){
            r = XKR_PARAMETER;
        } else if(null == cip){
            r = XKR_PARAMETER;
        } else {
            // padding true sends 0 in the first parameter byte and false sends 1. RSASign passes
            // false; the Calc and verify paths pass true.
            pad = padding ? 0 : 1;
            if(siz <= RSA_CHUNK_SIZE){
                r = RSA_Calc_1(id, pad, 0, dat, siz, cip, ciz);
            } else {
                    // Ceiling division. For example, siz 500 gives (500 + 236) / 237 = 3: one
                    // first slice, one middle slice, and a last slice of 500 - 474 = 26 bytes.
                    times = (siz + RSA_CHUNK_SIZE - 1) / RSA_CHUNK_SIZE;
                type = 1;
                once = new byte[RSA_CHUNK_SIZE];
                System.arraycopy(dat, 0, once, 0, RSA_CHUNK_SIZE);

                r = RSA_Calc_1(id, pad, 1, once, RSA_CHUNK_SIZE, cip, ciz);
                if(r != 0){
                    Log.e("CoverCard", String.format("[erro][RSA_Calc] RSA_Calc_1 pad[%d] type[%d] r[%d]", pad, 1, r));
                } else {
                    // Each middle slice starts at index * 237. The loop body is skipped when times
                    // is 2.
                    for(index = 1; index < times - 1; index++){
                        type = 2;
                        System.arraycopy(dat, index * RSA_CHUNK_SIZE, once, 0, RSA_CHUNK_SIZE);
                        r = RSA_Calc_1(null, pad, type, once, RSA_CHUNK_SIZE, cip, ciz);
                        if(r != 0){
                            break;
                        }
                    }
                    // index equals times - 1 here whether or not the loop ran, so index * 237 is
                    // the start of the last slice.
                    if(r == 0){
                        type = 3;
                        oize = siz - index * RSA_CHUNK_SIZE;
                        System.arraycopy(dat, index * RSA_CHUNK_SIZE, once, 0, oize);
                        r = RSA_Calc_1(null, pad, type, once, oize, cip, ciz);
                    }
                }
            }
        }

        return r;
    }

    /**
     * Sends one slice. With id, the length byte counts the two id bytes as well, so a 237-byte
     * first slice gives 0xEF (239), and id follows the header. Without id, only the slice length
     * and data are sent. Each successful reply's data part is decoded by Util.Str2Byte into the
     * same cip and ciz.
     */
    private int RSA_Calc_1(byte[] id, int pad, int type, byte[] dat, int siz, byte[] cip, int[] ciz) {
        int		r = 0;
        String icmd = null;
        String recv = null;
        byte[] cip_1 = null;
        int[] ciz_1 = null;

        if(id != null){
            icmd = String.format("B017%02X%02X%02X%02X%02X", pad, type, siz + 2, id[0] & 0xff, id[1] & 0xff) + Util.Byte2Str(dat, siz);
        } else {
            icmd = String.format("B017%02X%02X%02X", pad & 0xff, type & 0xff, siz & 0xff) + Util.Byte2Str(dat, siz);
        }

        try {
            Log.i("CoverCard", String.format("[info][RSA_Calc_1] send pad[%d] type[%d] siz[%d]", pad, type, siz));
            recv = mcc.SendAPDU(icmd);
            Log.i("CoverCard", "[info][RSA_Calc_1] recv len[" + (recv == null ? 0 : recv.length()) + "]");
            String code = getCode(recv);
            r = HandleApduErrCode(code);
            if(0 == r) {
                int len = recv.length() - code.length();
                String s = recv.substring(0, len);
                cip_1 = cip;
                ciz_1 = ciz;
                Util.Str2Byte(s, cip_1, ciz_1);
            }
        } catch (Exception e) {
            Log.e("CoverCard", String.format("[erro][RSA_Calc_1] SendAPDU dumps [%s]", e.getMessage()));
            e.printStackTrace();
            r = XKR_IO_FAILED;
        }

        return r;
    }

    /**
     * Accepts only 1024 or 2048 bits and an input of exactly bits / 8 bytes (128 or 256). It then
     * calls RSA_Calc with padding true, so a 256-byte input goes out as two slices.
     */
    public int RSAPubKeyCalc(byte[] id, int bits, byte[] dat, int siz, byte[] out, int[] oiz){
        int		r = XKR_PARAMETER;

        if(bits != 1024 && bits != 2048){
            Log.e("CoverCard", "[erro] RSAPublicKey : invalid parameter, bits = " + bits);
            r = XKR_PARAMETER;
        } else {
            if(siz != (bits / 8)){
                Log.e("CoverCard", "[erro] RSAPubKeyCalc : invalid parameter, siz = " + siz);
                r = XKR_PARAMETER;
            } else {
                r = RSA_Calc(id, dat, siz, out, oiz, true);
            }
        }

        return r;
    }

    /**
     * Applies the same bit and size checks and the same RSA_Calc call with padding true as
     * RSAPubKeyCalc; the key used is chosen by id alone.
     */
    public int RSAPriKeyCalc(byte[] id, int bits, byte[] dat, int siz, byte[] out, int[] oiz){
        int		r = XKR_PARAMETER;

        if(bits != 1024 && bits != 2048){
            Log.e("CoverCard", "[erro] RSAPublicKey : invalid parameter, bits = " + bits);
            r = XKR_PARAMETER;
        } else {
            if(siz != (bits / 8)){
                Log.e("CoverCard", "[erro] RSAPubKeyCalc : invalid parameter, siz = " + siz);
                r = XKR_PARAMETER;
            } else {
                r = RSA_Calc(id, dat, siz, out, oiz, true);
            }
        }

        return r;
    }

    /**
     * Returns the 20-byte SHA-1 of the first len bytes, or null when the provider has no SHA1
     * algorithm. Callers turn that null into XKR_UNKNOWN.
     */
    private byte[] SHA1(byte[] dat, int len){
        byte[] mac = null;

        MessageDigest sha1 = null;
        try {
            sha1 = MessageDigest.getInstance("SHA1");
            sha1.update(dat, 0, len);
            mac = sha1.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return mac;
    }

    /**
     * With SIGN_HASH, dat must already be a 20-byte digest; with SIGN_NOHASH, the SHA-1 of dat is
     * computed here. The digest is then sent through RSA_Calc with padding false.
     */
    public int RSASign(byte[] id, int bits, int datatype, byte[] dat, int diz, byte[] sig, int[] siz){
        int		r = XKR_PARAMETER;
        byte[] mac = dat;
        int miz = diz;

        if(bits != 1024 && bits != 2048){
            Log.e("CoverCard", "[erro] RSAPublicKey : invalid parameter, bits = " + bits);
            r = XKR_PARAMETER;
        } else if(diz <= 0){
            Log.e("CoverCard", "[erro] RSASign: " + String.format("invalid parameter, siz should above 0, " + " but diz = %d", diz));
            r = XKR_PARAMETER;
        } else {
            // The do/while(false) lets the length check break out to the common return with r
            // already set.
            do{
                if(datatype == SIGN_HASH){
                    if(diz != 20 || dat.length < diz){
                        r = XKR_PARAMETER;
                        Log.e("CoverCard", String.format("[erro] RSASign: invalid dat/diz, datatype %d, dat.length %d, diz %d", datatype, dat.length, diz));
                        break;
                    }
                } else if(datatype == SIGN_NOHASH){
                    mac = SHA1(dat, diz);
                    if(null == mac){
                        Log.e("CoverCard", "[erro] RSASign: SHA1 error");
                        return XKR_UNKNOWN;
                    }
                    miz = mac.length;
                } else {
                    Log.e("CoverCard", "[erro] RSASign: invalid datatype [" + datatype + "]");
                    return XKR_PARAMETER;
                }

                r = RSA_Calc(id, mac, miz, sig, siz, false);
            } while(false);
        }

        return r;
    }

    /**
     * Strips a block of the form 00 01 FF..FF 00 data. For example, the 8 bytes 00 01 FF FF 00 AA
     * BB CC give dsz 3 and AA BB CC. When src[1] isn't 1, or the FF run isn't followed by 00, case
     * 1 falls through to default and the whole input is copied unchanged.
     */
    private void pcks_1_remove_padding(byte[] src, int siz, byte[] des, int[] dsz){
        int pos = 0;

        pos = 0;
        switch(src[1]){
        case 1:
            pos = 2;
            // Both sides widen to the int -1 for an FF byte, so this condition matches exactly the
            // FF bytes.
            while(pos < siz && (src[pos] & (byte)0xff) == (byte)0xff){
                    pos += 1;
            }
            if(pos != siz && src[pos] == 0){
                pos += 1;
                dsz[0] = siz - pos;
                System.arraycopy(src, pos, des, 0, dsz[0]);
                break;
            }
        default:
            System.arraycopy(src, 0, des, 0, siz);
            dsz[0] = siz;
            break;
        }
    }

    /**
     * Returns 0 when the signature matches, 1 when it doesn't, or an error code. The expected
     * digest is dat itself (SIGN_HASH, 20 bytes) or the SHA-1 of dat (SIGN_NOHASH). sig goes
     * through RSA_Calc with padding true, the padding is stripped, and what remains must equal the
     * digest in length and content.
     */
    public int RSASignVerify(byte[] id, int bits, int datatype, byte[] dat, int diz, byte[] sig, int siz){
        int		r = XKR_PARAMETER;
        byte[] out = null;
        int[] oiz = null;
        byte[] data = null;
        int[] size = null;
        byte[] mac = dat;
        int miz = diz;

        if(bits != 1024 && bits != 2048){
            Log.e("CoverCard", "[erro] RSAPublicKey : invalid parameter, bits = " + bits);
            r = XKR_PARAMETER;
        } else {
            do{
                // Both buffers hold one modulus-sized block: 128 bytes for 1024 bits, 256 bytes
                // for 2048.
                out = new byte[bits / 8];
                oiz = new int[1];
                data = new byte[bits / 8];
                size = new int[1];
                oiz[0] = 0;
                size[0] = 0;

                if(datatype == SIGN_HASH){
                    if(diz != 20 || dat.length < diz){
                        r = XKR_PARAMETER;
                        Log.e("CoverCard", String.format("[erro] RSASign: invalid dat/diz, datatype %d, dat.length %d, diz %d", datatype, dat.length, diz));
                        break;
                    }
                } else if(datatype == SIGN_NOHASH){
                    mac = SHA1(dat, diz);
                    if(null == mac){
                        Log.e("CoverCard", "[erro] RSASign: SHA1 error");
                        return XKR_UNKNOWN;
                    }
                    miz = mac.length;
                } else {
                    Log.e("CoverCard", "[erro] RSASign: invalid datatype [" + datatype + "]");
                    return XKR_PARAMETER;
                }

                r = RSA_Calc(id, sig, siz, out, oiz, true);
                if(r != 0){
                    break;
                }

                pcks_1_remove_padding(out, oiz[0], data, size);

                // A length mismatch fails before the byte loop, so a shorter recovered block
                // cannot match a prefix of the digest.
                if(miz == size[0]){
                    r = 0;
                    for(int i = 0; i < miz; i++){
                        if(mac[i] != data[i]){
                            r = 1;
                            break;
                        }
                    }
                } else {
                    r = 1;
                }
            } while(false);
        }

        return r;
    }

    @Override
    public int GenRSAKeyPair(int bits, byte[] pubfid, byte[] prifid){
        int		r = 0;
        String cla = "B0", ins = "26", p12 = "00", p3 = "04";
        String p1 = null;
        String info = String.format("%02x%02x%02x%02x", pubfid[0] & 0xff, pubfid[1] & 0xff, prifid[0] & 0xff, prifid[1] & 0xff);
        String send = null;
        String recv = null;

        if(bits == 1024){
            p1 = "01";
        } else if(bits == 2048){
            p1 = "02";
        } else {
            Log.e("CoverCard", "[erro] GenRSAKeyPair invalid bits [" + bits + "]");
            return XKR_PARAMETER;
        }

        try{
            send = cla + ins + p1 + p12 + p3 + info;
            recv = mcc.SendAPDU(send);
            r = HandleApduErrCode(recv);
        } catch (Exception e) {
            Log.e("CoverCard", "[erro] GenRSAKeyPair [" + e.getMessage() + "]");
            e.printStackTrace();
            r = XKR_IO_FAILED;
        }

        return r;
    }

    @Override
    public int GenSM2KeyPair(byte[] pubfid, byte[] prifid) {
        int		r = 0;
        String cla = "B0", ins = "26", p1 = "03", p12 = "00", p3 = "04";
        String info = String.format("%02x%02x%02x%02x", pubfid[0] & 0xff, pubfid[1] & 0xff, prifid[0] & 0xff, prifid[1] & 0xff);
        String send = null;
        String recv = null;

        try{
            send = cla + ins + p1 + p12 + p3 + info;
            recv = mcc.SendAPDU(send);
            r = HandleApduErrCode(recv);
        } catch (Exception e) {
            Log.e("CoverCard", "[erro] GenSM2KeyPair [" + e.getMessage() + "]");
            e.printStackTrace();
            r = XKR_IO_FAILED;
        }

        return r;
    }

    @Override
    public int SetSM2Id(byte[] sm2id, int len) {
        int		r = 0;
        // len is encoded in one byte, so only 0..255 can be represented; the loop still reads len
        // bytes of sm2id.
        String cls = "B0", ins = "1A", p1 = "00", p2 = "01", p3 = String.format("%02x", len & 0xff);
        StringBuilder sb1 = new StringBuilder("");
        for(int i = 0; i < len; i++){
            sb1.append(String.format("%02x", sm2id[i]));
        }
        String icmd = cls + ins + p1 + p2 + p3 + sb1.toString();
        String recv = null;

        try{
            Log.i("CoverCard", "[debug] SetSM2Id [send][" + icmd + "]");
            recv = mcc.SendAPDU(icmd);
            Log.i("CoverCard", "[debug] SetSM2Id [recv][" + recv + "]");
            r = HandleApduErrCode(recv);
        } catch (Exception e) {
            Log.e("CoverCard", "[erro] SetSM2Id dumps [" + e.getMessage() + "]");
            e.printStackTrace();
            r = XKR_IO_FAILED;
        }

        return r;
    }

    @Override
    public int GetSM2Id(byte[] sm2id, int[] len) {
        int		r = 0;
        String cls = "B0", ins = "1A", p1 = "01", p2 = "01", p3 = "10";
        String icmd = cls + ins + p1 + p2 + p3;
        String recv = null;

        try {
            Log.i("CoverCard", "[debug] GetSM2Id [send][" + icmd + "]");
            recv = mcc.SendAPDU(icmd);
            Log.i("CoverCard", "[debug] GetSM2Id [recv][" + recv + "]");
            String code = getCode(recv);
            r = HandleApduErrCode(code);
            if(r == 0){
                int size = recv.length() - code.length();
                Util.Str2Byte(recv.substring(0, size), sm2id, len);
            }
        } catch (Exception e) {
            Log.e("CoverCard", "[erro] GetSM2Id dumps[" + e.getMessage() + "]");
            e.printStackTrace();
            r = XKR_IO_FAILED;
        }

        return r;
    }

    /**
     * The length byte is sm2param.size() masked to 8 bits, and the data is sm2param.toApduData().
     * The full reply goes to HandleApduErrCode.
     */
    public int SetSM2Param(XDJA_SM2_PARAM sm2param){
        int		r = 0;
        String cls = "B0", ins = "1A", p1 = "00", p2 = "02", p3 = String.format("%02x", sm2param.size() & 0xff);
        String data = sm2param.toApduData();
        String icmd = cls + ins + p1 + p2 + p3 + data;
        String recv = null;

        try {
            Log.i("CoverCard", "SetSM2Param send[" + icmd.toUpperCase() + "]");
            recv = mcc.SendAPDU(icmd);
            Log.i("CoverCard", "SetSM2Param recv[" + recv + "]");
            r = HandleApduErrCode(recv);
        } catch (Exception e) {
            Log.e("CoverCard", "[erro] SetSM2Param dumps[" + e.getMessage() + "]");
            e.printStackTrace();
            r = XKR_IO_FAILED;
        }

        return r;
    }

    @Override
    public XDJA_SM2_PARAM GetSM2Param() {
        String cls = "B0", ins = "1A", p1 = "01", p2 = "02", p3 = String.format("%02x", 0xc0);
        String icmd = cls + ins + p1 + p2 + p3;
        String recv = null;
        String data = null;
        String code = null;
        int		r = 0;

        try {
            Log.i("CoverCard", "GetSM2Param send[" + icmd.toUpperCase() + "]");
            recv = mcc.SendAPDU(icmd);
            Log.i("CoverCard", "GetSM2Param recv[" + recv + "]");
            // The status is taken as the last four hex characters, without getCode.
            code = recv.substring(recv.length() - 4);
            r = HandleApduErrCode(recv.substring(recv.length() - 4));
            if(r == 0){
                data = recv.substring(0, recv.length() - 4);
                return new XDJA_SM2_PARAM(data);
            }
        } catch (Exception e){
            Log.e("CoverCard", "[erro] GetSM2Param dumps[" + e.getMessage() + "]");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends the same request as the no-argument form but fills the caller's object through parse
     * and returns a status: XKR_PARAMETER for a null object and XKR_IO_FAILED on an exception.
     * __sm2_calc_e_value uses this form.
     */
    public int GetSM2Param(XDJA_SM2_PARAM sm2param){
        int		r = 0;
        String cls = "B0", ins = "1A", p1 = "01", p2 = "02", p3 = String.format("%02x", 0xc0);
        String icmd = cls + ins + p1 + p2 + p3;
        String recv = null;
        String data = null;
        String code = null;

        if(sm2param == null){
            Log.e("CoverCard", "[erro] GetSM2Param: invalid sm2param, should not be null.");
            r = XKR_PARAMETER;
        } else {
            try {
                Log.i("CoverCard", "GetSM2Param send[" + icmd.toUpperCase() + "]");
                recv = mcc.SendAPDU(icmd);
                Log.i("CoverCard", "GetSM2Param recv[" + recv + "]");
                code = getCode(recv);
                r = HandleApduErrCode(code);
                if(r == 0){
                    int len = recv.length() - code.length();
                    data = recv.substring(0, len);
                    sm2param.parse(data);
                }
            } catch (Exception e) {
                Log.e("CoverCard", "[erro] GetSM2Param dumps [" + e.getMessage() + "]");
                e.printStackTrace();
                r = XKR_IO_FAILED;
            }
        }

        return r;
    }

    /**
     * Shared by SM2Encrypt and SM2Decrypt: sends the two id bytes, then ilen input bytes. The
     * length byte is ilen + 2 masked to 8 bits; for example, ilen 148 gives 0x96. Only the header
     * and the reply length are logged.
     */
    private int SM2_Calc(byte[] id, byte[] idata, int ilen, byte[] out, int[] olen){
        int		r = 0;
        String cla = "B0", ins = "2A", p1 = "00", p2 = "00";
        String p3 = String.format("%02x", (ilen + 2) & 0xff);
        String header = String.format("%02X%02X", id[0]&0xff, id[1]&0xff);
        StringBuilder sb = new StringBuilder(header);
        for(int i = 0; i < ilen; i++){
            sb.append(String.format("%02X", idata[i]));
        }
        String icmd = cla+ins+p1+p2+p3+sb.toString();
        String recv = null;

        try{
            Log.i("CoverCard", "[debug] SM2_Calc " + header + "[send][" + cla + ins + p1 + p2 + p3 + "]");
            recv = mcc.SendAPDU(icmd);
            Log.i("CoverCard", "[debug] SM2_Calc " + header + "[recv len][" + (recv == null ? 0 : recv.length()) + "]");
            // A reply under four characters cannot hold a status, so it is rejected before getCode
            // runs.
            if(recv.length() < 4){
                Log.e("CoverCard", "[erro] SM2_Calc " + header + "[recv][" + recv + "]");
                r = XKR_UNKNOWN;
            } else {
                String code = getCode(recv);
                r = HandleApduErrCode(code);
                if(r == 0){
                    int size = recv.length() - code.length();
                    Util.Str2Byte(recv.substring(0, size), out, olen);
                }
            }
        } catch (Exception e) {
            Log.e("CoverCard", "[erro] SM2_Calc" + header + " dumps [" + e.getMessage() + "]");
            e.printStackTrace();
            r = XKR_IO_FAILED;
        }

        return r;
    }


    /**
     * Plaintext is limited to 148 bytes, and out must have room for ilen + 97. The card's
     * ciphertext lands in a scratch buffer and SM2CipherSwap reorders olen[0] bytes into out. Any
     * rejected argument leaves r at XKR_PARAMETER.
     */
    public int SM2Encrypt(byte[] id, byte[] in, int ilen, byte[] out, int[] olen){
        int		r = XKR_PARAMETER;
        byte[] dat = null;

        if(ilen > SM2_ENC_MAX_LENGTH){
            Log.e("CoverCard", String.format("[erro] SM2Encrypt data length[%d] is over max-limit[%d]", ilen, SM2_ENC_MAX_LENGTH));
        } else if(out == null || out.length < (ilen + 97)){
        } else {
            // The scratch buffer matches out in size, so the swap can never write beyond out.
            dat = new byte[out.length];
            r = SM2_Calc(id, in, ilen, dat, olen);
            if(r == 0){
                SM2CipherSwap(dat, out, olen[0], true);
            }
        }

        return r;
    }


    /**
     * Input must be 97..245 bytes. It is reordered into the card's layout by SM2CipherSwap before
     * SM2_Calc writes the plaintext to out, with its length in olen.
     */
    public int SM2Decrypt(byte[] id, byte[] in, int ilen, byte[] out, int[] olen){
        int		r = XKR_PARAMETER;
        byte[] dat = null;

        if(ilen > SM2_DEC_MAX_LENGTH){
            Log.e("CoverCard", String.format("[erro] SM2Decrypt data length[%d] is over max-limit[%d]", ilen, SM2_DEC_MAX_LENGTH));
        } else {
            // At least 97 bytes are required so that SM2CipherSwap's 65- and 32-byte blocks fit.
            // Any failed check leaves r at XKR_PARAMETER.
            if(in==null || ilen<97 || in.length<ilen){
                } else {
                    dat = new byte[ilen];
                    SM2CipherSwap(in, dat, ilen, false);
                    r = SM2_Calc(id, dat, ilen, out, olen);
                }
        }

        return r;
    }

    /**
     * Keeps the first 65 bytes in place and moves a 32-byte block between offset 65 and the end.
     * Encrypting turns [65 | 32 | rest] into [65 | rest | 32], and decrypting does the reverse.
     * For example, with siz 107, bytes 97..106 move to 65..74 and bytes 65..96 to 75..106.
     */
    private void SM2CipherSwap(byte[] cip0, byte[] cip1, int siz, boolean is_enc){
        int pos = 0;

        if(is_enc){
            System.arraycopy(cip0, 0, cip1, 0, 65);
            pos += 65;
            System.arraycopy(cip0, 65 + 32, cip1, pos, siz - 65 - 32);
            pos += siz - 65 - 32;
            System.arraycopy(cip0, 65, cip1, pos, 32);
        } else {
            System.arraycopy(cip0, 0, cip1, 0, 65);
            pos += 65;
            System.arraycopy(cip0, siz - 32, cip1, pos, 32);
            pos += 32;
            System.arraycopy(cip0, 65, cip1, pos, siz - 65 - 32);
        }
    }

    /**
     * Signs a 32-byte digest with key id. The length byte is diz + 2 = 0x22, and the data is the
     * two id bytes followed by the digest. sig must hold at least 64 bytes. The reply's data part
     * is decoded into sig, with its length in siz.
     */
    private int	SM2Sign(byte[] id, byte[] dat, int diz, byte[] sig, int[] siz){
        int		r = 0;
        String cla = "B0", ins = "2C", p1 = "00", p2 = "00";
        String p3 = null;
        String pubkey = null;
        String recv = null;

        if(id == null || id.length < 2){
            Log.e("CoverCard", "[erro] SM2Sign: invalid param, id is null or id.length < 2");
            r = XKR_PARAMETER;
        } else if(diz != 32){
            Log.e("CoverCard", "[erro] SM2Sign: invalid param, diz should be 32, but siz = " + diz);
            r = XKR_PARAMETER;
        } else if(dat == null || dat.length < diz){
            Log.e("CoverCard", "[erro] SM2Sign: invalid param, dat is null or dat.length < diz");
            r = XKR_PARAMETER;
        } else if(sig == null || sig.length < (2 * diz)){
            Log.e("CoverCard", "[erro] SM2Sign: invalid param, sig is null or sig.length is < diz * 2");
            r = XKR_PARAMETER;
        } else {
                // The length byte counts the two id bytes placed before the digest.
                p3 = String.format("%02X", diz + 2);
                pubkey = String.format("%02X%02X", id[0]&0xff, id[1]&0xff) + Util.Byte2Str(dat, diz);
            String icmd = cla + ins + p1 + p2 + p3 + pubkey;
            try{
                Log.i("CoverCard", "[info] SM2Sign [send][" + icmd + "]");
                recv = mcc.SendAPDU(icmd);
                Log.i("CoverCard", "[info] SM2Sign [recv][" + recv + "]");
                String code = getCode(recv);
                r = HandleApduErrCode(code);
                if(0 == r){
                    int size = recv.length() - code.length();
                    String data = recv.substring(0, size);
                    Util.Str2Byte(data, sig, siz);
                }
            } catch (Exception e){
                Log.e("CoverCard", "[erro] SM2Sign dumps[" + e.getMessage() + "]");
                e.printStackTrace();
                r = XKR_IO_FAILED;
            }
        }

        return r;
    }

    /**
     * Verifies sig over a 32-byte dat with key id. The data is id, then siz signature bytes, then
     * dat, and the length byte is diz + siz + 2; for example, 32 + 64 + 2 = 0x62. hash true puts
     * 00 in the second parameter byte and false puts 01. The result depends only on the status.
     */
    private int	SM2SignVerify(byte[] id, byte[] dat, int diz, byte[] sig, int siz, boolean hash) {
        int		r = 0;
        String cla = "B0", ins = "21", sm2sign = "";
        int		p1 = 1;
        String p12 = "00", p3 = null, info = null;

        if(id == null || id.length < 2){
            Log.e("CoverCard", "[erro] SM2SignVerify: invalid param, id is null or id.length < 2");
            r = XKR_PARAMETER;
        } else if(diz != 32){
            Log.e("CoverCard", "[erro] SM2SignVerify: invalid param, diz should be 32, but siz = " + diz);
            r = XKR_PARAMETER;
        } else if(dat == null || dat.length < diz){
            Log.e("CoverCard", "[erro] SM2SignVerify: invalid param, dat is null or dat.length < diz");
            r = XKR_PARAMETER;
        } else if(sig == null || sig.length < (2 * diz)){
            Log.e("CoverCard", "[erro] SM2SignVerify: invalid param, sig is null or sig.length is < diz * 2");
            r = XKR_PARAMETER;
        } else {
            p1 = hash ? 0 : 1;
            p3 = String.format("%02X", diz + siz + 2);
            info = String.format("%02X%02X", id[0]&0xff, id[1]&0xff);
            String icmd = cla + ins + p12 + String.format("%02X", p1) + p3 + info + Util.Byte2Str(sig, siz) + Util.Byte2Str(dat, diz);
            try {
                Log.i("CoverCard", "[info] SM2SignVerify send[" + icmd + "]");
                sm2sign = mcc.SendAPDU(icmd);
                Log.i("CoverCard", "[info] SM2SignVerify recv[" + sm2sign + "]");
                String code = getCode(sm2sign);
                r = HandleApduErrCode(code);
            } catch (Exception e) {
                Log.e("CoverCard", "[erro] SM2SignVerify: dumps [" + e.getMessage() + "]");
                e.printStackTrace();
                r = XKR_IO_FAILED;
            }
        }

        return r;
    }

    /**
     * Hashes dat of any length into the 32-byte e value using public key pid, then signs e with
     * private key sid through the 32-byte SM2Sign. It returns -30 when e can't be computed.
     */
    private int	SM2SignEx(byte[] pid, byte[] sid, byte[] dat, int diz, byte[] sig, int[] siz){
        int		r = XKR_PARAMETER;
        byte[] mac = null;

        if(diz <= 0){
            r = XKR_PARAMETER;
        } else if(dat == null || dat.length < diz){
            r = XKR_PARAMETER;
        } else {
            mac = __sm2_calc_e_value(pid, dat, diz);
            if(null == mac){
                Log.e("CoverCard", "[erro] SM2SignEx: SM3.doFinal() return null mac");
                r = -30;
            } else {
                r = SM2Sign(sid, mac, mac.length, sig, siz);
            }
        }

        return r;
    }

    /**
     * Computes e from pid and dat the same way as SM2SignEx, then verifies sig against e with key
     * pid and hash true.
     */
    private int	SM2SignVerifyEx(byte[] pid, byte[] dat, int diz, byte[] sig, int siz){
        int		r = XKR_PARAMETER;
        byte[] mac = null;

        if(diz <= 0){
            r = XKR_PARAMETER;
        } else if(dat == null || dat.length < diz){
            r = XKR_PARAMETER;
        } else {
            mac = __sm2_calc_e_value(pid, dat, diz);
            if(null == mac){
                Log.e("CoverCard", "[erro] SM2SignEx: __sm2_calc_mac return null mac");
                r = -30;
            } else {
                r = SM2SignVerify(pid, mac, mac.length, sig, siz, true);
            }
        }

        return r;
    }


    /**
     * Computes the SM2 digest e in two SM3 passes. First, Z is the SM3 of a 210-byte block (2 + 16
     * + 6 * 32): the ID bit length, 16 ID bytes from GetSM2Id, a, b, x and y from GetSM2Param, and
     * public key x and y read from id. Then e is SM3 of Z followed by the first diz bytes of dat.
     * Any failed card read, or a null digest, yields null.
     */
    private byte[] __sm2_calc_e_value(byte[] id, byte[] dat, int diz) {
        int		r = 0;
        byte[] sm2id = new byte[64];
        int[] siz = new int[1];
        XDJA_SM2_PARAM sm2param = null;
        XDJA_SM2_PUBKEY sm2pub = null;
        int w_siz = 0, pos = 0;
        SM3Digest sm3 = null;
        byte[] z = null;
        byte[] zdat = null;

        byte[] ret = null;

        siz[0] = 0;
        r = GetSM2Id(sm2id, siz);
        if(r != 0){
            Log.e("CoverCard", String.format("[erro] __sm2_calc_mac: GetSM2Id [%d]", r));
        } else {
            sm2param = new XDJA_SM2_PARAM();
            r = GetSM2Param(sm2param);
            if(r != 0){
                Log.e("CoverCard", String.format("[erro] __sm2_calc_mac: GetSM2Param [%d]", r));
            } else {
                sm2pub = new XDJA_SM2_PUBKEY();
                r = ReadSm2PubKey(id, sm2pub);
                if(r != 0){
                    Log.e("CoverCard", String.format("[erro] __sm2_calc_mac: ReadSm2PubKey [%d]", r));
                } else {
                    w_siz = 2 + 16 + 32*6;
                    byte[] wrap = new byte[w_siz];
                    // 0x0080 = 128, the bit length of the 16 ID bytes copied next.
                    wrap[0] = 0;
                    wrap[1] = (byte)0x80;
                    pos += 2;
                    System.arraycopy(sm2id, 0, wrap, pos, 16);
                    pos += 16;
                    // Each parameter and key coordinate must be at least 32 bytes long; they fill
                    // the six 32-byte slots in order.
                    System.arraycopy(sm2param.a, 0, wrap, pos, 32); pos += 32;
                    System.arraycopy(sm2param.b, 0, wrap, pos, 32); pos += 32;
                    System.arraycopy(sm2param.x, 0, wrap, pos, 32); pos += 32;
                    System.arraycopy(sm2param.y, 0, wrap, pos, 32); pos += 32;
                    System.arraycopy(sm2pub.x, 0, wrap, pos, 32); pos += 32;
                    System.arraycopy(sm2pub.y, 0, wrap, pos, 32); pos += 32;

                    sm3 = new SM3Digest();
                    sm3.update(wrap, 0 , w_siz);
                    z = sm3.doFinal();
                    if(null == z){
                    } else {
                        zdat = new byte[z.length + diz];
                        System.arraycopy(z, 0, zdat, 0, z.length);
                        System.arraycopy(dat, 0, zdat, z.length, diz);

                        // reset clears the first pass, so the second hash covers only Z and dat.
                        sm3.reset();
                        sm3.update(zdat, 0, zdat.length);
                        ret = sm3.doFinal();
                    }
                }
            }
        }

        return ret;
    }

    /**
     * SIGN_HASH treats dat as a ready 32-byte e and signs it with sid. SIGN_NOHASH first derives e
     * from dat and public key pid. Any other flag returns XKR_PARAMETER.
     */
    public int	SM2Sign(byte[] pid, byte[] sid, int flag, byte[] dat, int diz, byte[] sig, int[] siz){
        if(flag == SIGN_HASH){
            return SM2Sign(sid, dat, diz, sig, siz);
        } else if(flag == SIGN_NOHASH){
            return SM2SignEx(pid, sid, dat, diz, sig, siz);
        } else {
            return XKR_PARAMETER;
        }
    }


    /**
     * SIGN_NOHASH derives e from dat and pid before verifying; SIGN_HASH verifies dat directly as
     * e. Both paths verify with pid and send hash true.
     */
    public int	SM2SignVerify(byte[] pid, int flag, byte[] dat, int diz, byte[] sig, int siz){
        if(flag == SIGN_NOHASH){
            return SM2SignVerifyEx(pid, dat, diz, sig, siz);
        } else if(flag == SIGN_HASH){
            return SM2SignVerify(pid, dat, diz, sig, siz, true);
        } else {
            return XKR_PARAMETER;
        }
    }

    /**
     * Cancels the SIM watcher when the object is finalized, so it is cancelled even when
     * CloseSEService was never called.
     */
    @Override
    protected void finalize() throws Throwable {
        mSimStateReceive.cancel();
        super.finalize();
    }
}
