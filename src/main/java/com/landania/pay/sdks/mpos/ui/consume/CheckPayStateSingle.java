/*
 * Sends an ISO 8583 packet to ask for an order's state and returns the reply bytes, or an empty
 * array when the request, reading or parsing fails. Callers get the shared instance from
 * getInstance, set its context, activity and URL flag, then call getNetPayMsg. With the flag set,
 * the raw packet is posted to a URL read from the properties, carrying a SHA-1 hex mac of the
 * packet plus a fixed token, and the whole response body is read back. Otherwise the packet is
 * Base64-encoded and passed to ReceivePayInfoService, and the payInfo field of the returned JSON
 * is decoded back to bytes.
 */
package com.landania.pay.sdks.mpos.ui.consume;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.landania.pay.sdks.invoke.ReceivePayInfoService;
import com.landania.pay.sdks.log.LogUtil;
import com.landania.pay.sdks.network.HttpsClient;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.PropertiesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 查询订单状态
 */
public class CheckPayStateSingle {
    /**
     * Created lazily; getNetPayMsg reads its settings through this field, so getInstance must have
     * run first.
     */
    private static CheckPayStateSingle checkPayStateSingle = null;
    private Context context;
    private Activity activity;
    /**
     * Built once with the instance and reused for every old-URL post.
     */
    private HttpClient httpClient= HttpsClient.getHttpsClient(false);

    /**
     * Chooses the transport in getNetPayMsg: true posts to the properties URL, false (the default)
     * goes through ReceivePayInfoService.
     */
    private boolean useOldUrlFlag;

    public boolean isUseOldUrlFlag() {
        return useOldUrlFlag;
    }

    public void setUseOldUrlFlag(boolean useOldUrlFlag) {
        this.useOldUrlFlag = useOldUrlFlag;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Used only to read receiveOrderServerUrl from the properties on the old-URL path.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Passed to ReceivePayInfoService on the new path.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates the object on the first call only, so settings made on it persist across later
     * calls.
     */
    public static CheckPayStateSingle getInstance() {
        if (checkPayStateSingle == null) {
            checkPayStateSingle = new CheckPayStateSingle();
        }
        return checkPayStateSingle;
    }

    public byte[] getNetPayMsg(byte[] iso8583) {
        byte[] retByte;
        if (checkPayStateSingle.isUseOldUrlFlag()) {

            // The final URL is the configured base, then "/lais?mac=", then the 40-character hex
            // SHA-1 from getSignMsg.
            StringBuilder serverUrl = new StringBuilder(String.valueOf(PropertiesUtil.getInstance(getInstance().getContext()).getProValue("receiveOrderServerUrl")));
            serverUrl.append("/lais?mac=");
            serverUrl.append(getSignMsg(iso8583));
            retByte = httpPost(serverUrl.toString(), iso8583);
        } else {
            String now8583Pack = Base64.encodeToString(iso8583, Base64.NO_WRAP);
            ReceivePayInfoService receivePayInfoService = new ReceivePayInfoService();
            JSONObject body = null;
            try {
                body = receivePayInfoService.execute(checkPayStateSingle.getActivity(), false,"3", now8583Pack, true);
                // A null result from the service is treated like a failed request.
                if (null == body) {
                    return new byte[0];
                }
                // If the key is missing, getString throws, and the catch below turns that into an
                // empty array.
                String payInfo = body.getString("payInfo");
                if (CommonUtils.isEmpty(payInfo)) {
                    return new byte[0];
                }
                // Returns here directly, so retByte is set only by the old-URL path or the catch.
                return Base64.decode(body.getString("payInfo"), Base64.NO_WRAP);

            } catch (Exception e) {
                e.printStackTrace();
                retByte = new byte[0];
            }
        }
        return retByte;
    }


    /**
     * The buffer holds the packet in its first iso8583.length bytes and the token in the rest, so
     * the mac covers both in that order.
     */
    private String getSignMsg(byte[] iso8583) {
        byte[] token = "SIGN_TOKEN_PLACEHOLDER".getBytes();
        byte[] signMsg = new byte[iso8583.length + token.length];
        System.arraycopy(iso8583, 0, signMsg, 0, iso8583.length);
        System.arraycopy(token, 0, signMsg, iso8583.length, token.length);
        return sha1(signMsg);
    }

    private String sha1(byte[] signMsg) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            mDigest.update(signMsg);
            byte[] result = mDigest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < result.length; i++) {
                // Masking with 0xFF reads the byte as unsigned: byte -1 gives "ff", and byte 10
                // gives "a", which is padded to "0a". Each of the 20 digest bytes therefore yields
                // exactly two characters, 40 in total.
                String s = Integer.toHexString(result[i] & 0xFF);
                if (s.length() < 2) {
                    sb.append(0);
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-1 is unavailable; the mac is then empty, but the post still goes
        // ahead.
        return "";
    }

    /**
     * Sends the packet as the raw request body. Any exception, such as a connection failure or a
     * missing entity, yields an empty array.
     */
    private byte[] httpPost(String uri, byte[] iso8583) {
        LogUtil.e("uri", "" + uri);

        HttpPost request = new HttpPost(uri);
        request.setEntity(new ByteArrayEntity(iso8583));
        byte[] retByte;
        try {
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            InputStream streamResp = entity.getContent();
            retByte = getResponse(streamResp);
        } catch (Exception e) {
            e.printStackTrace();
            retByte = new byte[0];
        }
        return retByte;
    }

    //字节输入流获取byte[]
    private byte[] getResponse(InputStream inStream) {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        //-1:已经读到最后，没有数据
        try {
            // Reads in 1024-byte chunks until read returns -1. An IOException partway through
            // discards the partial data and returns an empty array.
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        } finally {
            if(outSteam != null){
                try {
                    outSteam.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // toByteArray still works after close, because closing a ByteArrayOutputStream has no
        // effect.
        byte[] data = outSteam.toByteArray();
        return data;
    }
}
