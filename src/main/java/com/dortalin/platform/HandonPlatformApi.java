/*
 * Sends JSON bodies by HTTP POST to a platform server and returns its replies, mostly as JSON
 * text. setDebugOption picks the dev or live base addresses and must run before any request,
 * because every endpoint method builds its URL by appending a path constant to those static
 * fields. Every endpoint except the JSONObject overload of receipt_validation goes through
 * httpRequest. That method blocks, signs the body in a REQ_DATA header when
 * setPlatformServerSecretKey has supplied a key, and turns network failures into an error JSON.
 * The JSONObject overload instead runs HttpTask in the background and leaves its reply in the
 * static responseStr, read later through getHttpResponse.
 */
package com.dortalin.platform;

import android.os.AsyncTask;

import com.dortalin.HandonLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class HandonPlatformApi {
    private  static final String LOG_TAG = "HandonPlatformApi";


    /**
     * Static, so all instances share one key and algorithm pair; while the key is null or empty,
     * httpRequest sends no REQ_DATA header.
     */
    public  static String PlatformServerEncryptSecretKey;
    public  static String PlatformServerEncryptAlgorithm;

    private  final static  String PLATFORM_DEV_V1 = "http://dev.platform.example:8002/v1";
    private  final static  String PLATFORM_DEV_V2 = "http://dev.platform.example:8002/v2";

    private  final static  String PLATFORM_LIVE_V1 = "https://platform.example:8002/v1";
    private  final static  String PLATFORM_LIVE_V2 = "https://platform.example:8002/v2";

    private final static String PLATFORM_PLAYERS_LINK_FIREBASE = "/players/link_firebase";
    private final static String PLATFORM_PLAYERS_LINK_SNS = "/players/link_sns";
    private final static String PLATFORM_PLAYERS_GUEST_LOGIN  = "/players/guest_login";
    private final static String PLATFORM_PLAYERS_USER_BY_SNS = "/players/user_by_sns";
    private final static String PLATFORM_PLAYERS_USER_BY_FUID = "/players/user_by_fuid";
    private final static String PLATFORM_PURCHASES_RECEIPT_VALIDATION = "/purchases/receipt_validation";
    private final static String PLATFORM_PURCHASES_CHECK_VALIDATION = "/purchases/check_validation";
    private final static String PLATFORM_COUPONS_USE = "/coupons/use";
    private final static String PLATFORM_CONCURRENT = "/concurrent";
    private final static String PLATFORM_TRACE = "/trace";
    private final static String PLATFORM_PLAYERS_UPDATE_INFO = "/players/update_info";
    private final static String PLATFORM_PURCHASES_GET_RECEIPT = "/purchases/get_receipt";
    private final static String PLATFORM_PLAYERS_UPDATE_PUSH_INFO = "/players/update_push_info";

    private final static String PLATFORM_MAINTENANCE = "/admins/maintenances";
    private final static String PLATFORM_UNDER_MAINTENANCE = "/admins/under_maintenance";
    /**
     * Empty until setDebugOption runs; while it is empty an endpoint URL is only a path such as
     * /trace, and new URL throws MalformedURLException out of httpRequest.
     */
    private static String PLATFORM_URL = "";
    /**
     * Base for the v2 endpoints, used only by the two receipt_validation overloads.
     */
    private static String PLATFORM_URL_V2 = "";

    private final static String PLATFORM_URL_LIST = "/admins/url_list2";
    /**
     * Last body delivered by any HttpTask; null until one finishes and overwritten by each later
     * one, so with several tasks in flight the last to finish wins.
     */
    private static String responseStr;


    /**
     * An instance method that sets static fields, so the choice applies to every instance; a null
     * argument throws NullPointerException when it is unboxed for the comparison.
     */
    public void setDebugOption(Boolean isDebug) {
        if (isDebug ==  true){
            PLATFORM_URL = PLATFORM_DEV_V1;
            PLATFORM_URL_V2 = PLATFORM_DEV_V2;
        } else {
            PLATFORM_URL = PLATFORM_LIVE_V1;
            PLATFORM_URL_V2 = PLATFORM_LIVE_V2;
        }

    }

    /**
     * Stores the HMAC key and the Mac algorithm name that httpRequest uses to sign every later
     * request.
     */
    public static void setPlatformServerSecretKey(String key, String algorithm) {
        PlatformServerEncryptSecretKey = key;
        PlatformServerEncryptAlgorithm = algorithm;
    }

    /**
     * Blocking POST of param as a UTF-8 JSON body, so it must run off the main thread. The URL is
     * parsed before the try, so a malformed URL throws to the caller, while I/O failures and an
     * empty body become an error JSON instead.
     */
    public static String httpRequest(String url, String param) throws IOException {
        URL obj = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) obj.openConnection();

        //Set Timeout and method
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Cache-Control", "no-cache"); //캐시 설정
        connection.setRequestProperty("Content-Type", "application/json");

        // Signing errors, such as an unknown algorithm name, are only printed; the request still
        // goes out without the header.
        if (PlatformServerEncryptSecretKey != null && !PlatformServerEncryptSecretKey.isEmpty()) {
            try {
                String result = getHmacEncrypt(PlatformServerEncryptSecretKey, PlatformServerEncryptAlgorithm, param);
                connection.setRequestProperty("REQ_DATA", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String response = "";
        try {
            connection.setRequestMethod("POST");
            connection.connect();

            final OutputStream os = connection.getOutputStream();
            os.write(param.getBytes("UTF-8"));
            os.close();
            // getInputStream throws IOException for error status codes as well as for timeouts, so
            // those replies also reach the catch below.
            final InputStream in = connection.getInputStream();
            //응답 전체를 문자열로 읽음
            response = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
        } catch (IOException | NoSuchElementException e) {
            e.getStackTrace();
            try {
                JSONObject exceptionResponse = new JSONObject();
                // The state value is this text as a JSON string, not a nested object; linkFirebase
                // and linkSNS therefore return exactly this text.
                exceptionResponse.put("state", "{ ret_code : -997, message : \"Server error\"}");

                response = exceptionResponse.toString();
                // Returning here still runs the finally block, so the connection is disconnected
                // on this path too.
                return  response;
            } catch (JSONException je){
                // If building the error object fails, response is still empty and an empty string
                // is returned, which the JSON-parsing callers reject with JSONException.
                je.getStackTrace();
            }
        } finally {
            connection.disconnect();
        }
        return response;
    }

    /*
         * @brief   주어진 알고리즘의 HMAC으로 서명 후 hex 문자열로 반환
         * @param   secretKey  = key
         * @return  String
     */
    public static String getHmacEncrypt(String secretKey, String algorithm, String encodeString) throws Exception {
        // The key bytes use the platform default charset while the message is encoded as UTF-8;
        // the same name picks both key spec and Mac, so an unknown name throws
        // NoSuchAlgorithmException.
        byte[] keyBytes = secretKey.getBytes();
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, algorithm);
        Mac mac = Mac.getInstance(algorithm);
        mac.init(signingKey);
        byte[] rawHash = mac.doFinal(encodeString.getBytes("UTF-8"));
        // Two lowercase hex characters per MAC byte, so a 32-byte HmacSHA256 result gives 64
        // characters.
        return byteArrayToHex(rawHash);
    }

    /**
     * Masking with 0xF0 and 0x0F after promotion to int removes sign extension: byte 0xA7 (-89)
     * gives high nibble 10, 'a', and low nibble 7, giving "a7".
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuffer sb = new StringBuffer(a.length * 2);
        for(byte b: a)
            sb.append("0123456789abcdef".charAt((b & 0xF0) >> 4)).append("0123456789abcdef".charAt((b & 0x0F)));

        return sb.toString();
    }

    /**
     * Inverse of byteArrayToHex for an even-length string of hex digits in either case: "a7" gives
     * (10 << 4) + 7 = 167, stored as byte -89. An odd length makes charAt(i + 1) throw
     * StringIndexOutOfBoundsException on the last pair.
     */
    public static byte[] hexToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for(int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public String logTrace(String param) throws IOException, JSONException {
        // Parsing and reserializing checks that the reply is a JSON object, throwing JSONException
        // otherwise; callers get the reserialized form, not the server's exact text.
        JSONObject obj = new JSONObject(httpRequest(PLATFORM_URL + PLATFORM_TRACE,param));
        return obj.toString();
    }

    public String guestLogin(String param) throws IOException, JSONException {
        JSONObject obj = new JSONObject(httpRequest(PLATFORM_URL + PLATFORM_PLAYERS_GUEST_LOGIN,param));
        return obj.toString();
    }

    public String linkFirebase(String param) throws IOException, JSONException {
        JSONObject obj = new JSONObject(httpRequest(PLATFORM_URL + PLATFORM_PLAYERS_LINK_FIREBASE,param));
        // Returns only the state member; get throws JSONException if the reply has none.
        return obj.get("state").toString();
    }

    public String linkSNS(String param) throws IOException, JSONException {
        JSONObject obj = new JSONObject(httpRequest(PLATFORM_URL + PLATFORM_PLAYERS_LINK_SNS,param));
        return obj.get("state").toString();
    }

    /*
   @breif user 정보 얻기
   @return  JSONString
    */

    public String userBySns(String param) throws IOException, JSONException {
        String response = httpRequest(PLATFORM_URL + PLATFORM_PLAYERS_USER_BY_SNS,param);
        // Built only to validate the reply, so the caller gets the server's text unchanged, or
        // JSONException if it is not an object.
        new JSONObject(response);
        return response;
    }

    public String userByFuid(String param) throws IOException, JSONException {
        String response = httpRequest(PLATFORM_URL + PLATFORM_PLAYERS_USER_BY_FUID,param);
        // Same validate-then-return-text pattern as userBySns.
        new JSONObject(response);
        return response;
    }

    /**
     * Returns at once; the reply arrives later through HttpTask into responseStr.
     * AsyncTask.execute must be called on the main thread, and this path sends no REQ_DATA header.
     */
    public void receipt_validation(JSONObject param) throws IOException, JSONException {


        HandonLog.d(LOG_TAG,"여기로 요청!! " + PLATFORM_URL_V2 + PLATFORM_PURCHASES_RECEIPT_VALIDATION);

        new HttpTask().execute(PLATFORM_URL_V2 + PLATFORM_PURCHASES_RECEIPT_VALIDATION, param.toString());

    }

    /**
     * Synchronous counterpart on the same endpoint through httpRequest, so it carries the
     * signature header when a key is set.
     */
    public String receipt_validation(String param) throws IOException, JSONException {


        HandonLog.d(LOG_TAG,"여기로 요청!! " + PLATFORM_URL_V2 + PLATFORM_PURCHASES_RECEIPT_VALIDATION);

        String response = httpRequest(PLATFORM_URL_V2 + PLATFORM_PURCHASES_RECEIPT_VALIDATION,param);
        JSONObject obj = new JSONObject(response);
        return obj.toString();

    }
    public String check_validation(String param) throws IOException, JSONException {
        JSONObject obj = new JSONObject(httpRequest(PLATFORM_URL + PLATFORM_PURCHASES_CHECK_VALIDATION,param));
        return obj.toString();
    }

    /*
    @breif coupon 사용 정보 전달
    @return  JSONString
     */
    public String couponUse(String param) throws IOException, JSONException {
        JSONObject obj = new JSONObject(httpRequest(PLATFORM_URL + PLATFORM_COUPONS_USE,param));
        return obj.toString();
    }

    /*
    @breif 동시 접속 정보 전달
    @return  JSONString
     */

    public String concurrentUser(String param) throws IOException, JSONException {
        JSONObject obj = new JSONObject(httpRequest(PLATFORM_URL + PLATFORM_CONCURRENT,param));
        return obj.toString();
    }

    public String updateInfo(String param) throws IOException, JSONException {
        JSONObject obj = new JSONObject(httpRequest(PLATFORM_URL + PLATFORM_PLAYERS_UPDATE_INFO,param));
        return obj.toString();
    }

    public String updatePushInfo(String param) throws IOException, JSONException {
        JSONObject obj = new JSONObject(httpRequest(PLATFORM_URL + PLATFORM_PLAYERS_UPDATE_PUSH_INFO,param));
        return obj.toString();
    }

    public String getReceipt(String param) throws IOException, JSONException {
        JSONObject obj = new JSONObject(httpRequest(PLATFORM_URL + PLATFORM_PURCHASES_GET_RECEIPT,param));
        return obj.toString();
    }

    public String getMaintenance(String param) throws IOException, JSONException {
        HandonLog.d(LOG_TAG, "여기로 요청!! " + PLATFORM_URL + PLATFORM_MAINTENANCE + ":" + param);
        // Returns the reply text from the under_maintenance endpoint after checking that it parses
        // as a JSON object.
        String response = httpRequest(PLATFORM_URL + PLATFORM_UNDER_MAINTENANCE,param);
        new JSONObject(response);

        return response;
    }

public JSONObject getMaintenanceObject(String param) throws IOException, JSONException {
    HandonLog.d(LOG_TAG, "여기로 요청!! " + PLATFORM_URL + PLATFORM_MAINTENANCE + ":" + param);
    // Unlike getMaintenance, this posts to the maintenances endpoint and returns the parsed object
    // itself.
    String response = httpRequest(PLATFORM_URL + PLATFORM_MAINTENANCE,param);
    return new JSONObject(response);
}

    public String getNoticeUrl(String param) throws IOException, JSONException {
        String response = httpRequest(PLATFORM_URL + PLATFORM_URL_LIST,param);
        new JSONObject(response);
        return response;
    }

    /**
     * Non-static inner task that posts on a background thread; onPostExecute runs on the main
     * thread and stores the result in the shared responseStr.
     */
    class HttpTask extends AsyncTask<String, String, String> {

        // onPostExecute()의 파라미터값으로 result를 받음
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            setHttpResponse(result);
        }


        @Override
        protected String doInBackground(String... strings) {

            HandonLog.d(LOG_TAG,strings.toString());

            URL url;
            String response = "";
            try {
                url = new URL(strings[0]); // strings[0] = 접속하고자 하는 서버 url 넣어주면 됨

                // strings[1] = 전송할 JSON 본문
                String param = strings[1];
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                conn.setRequestProperty("Content-Type", "application/json");
                // With a null body nothing is written or read, and the task delivers an empty
                // string.
                if(param != null) {
                    OutputStream os = conn.getOutputStream();

                    os.write(param.getBytes("UTF-8"));
                    os.close();
                    InputStream in = conn.getInputStream();
                    //doInBackground()로 값을 리턴하면 onPostExecuter()로 값이 전달됩니다.
                    response = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    in.close();
                }

                conn.getResponseCode();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Unlike httpRequest, state here is a nested object; an empty reply body instead
                // throws NoSuchElementException, which the last catch leaves as an empty result.
                response = "{\"state\":{\"ret_code\":-997,\"message\":\"Server error\"}}";
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }
    }

    /**
     * Plain holder; the empty constructor leaves both int fields 0 and every string null.
     */
    static  class Log_type {
        int log_num;
        int gid;
        String type;
        String country;
        String lang;
        String store;
        String os;
        String os_ver;
        String device_model;
        String device_id;
        String ip;
        String adid;
        String player_code;

        public Log_type() {

        }
    }

    /**
     * Static, so every instance and task writes the same single responseStr.
     */
    public static void setHttpResponse(String str) {
        responseStr = str;
    }

    public static String getHttpResponse() {
        return responseStr;
    }

}
