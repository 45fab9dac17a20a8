/*
 * Verifies a Google Play purchase receipt with the Handon server off the main thread, then reports
 * the result to an SDKCallback on the main thread. BackgroundTask launches on Dispatchers.Main and
 * runs verifyDeveloperPayload on Dispatchers.Default. It awaits an integer code and routes to
 * onSuccess or onFail. The companion fields mPurchase, mMsg and ret_val are shared by every call
 * and hold whatever the last task wrote.
 */
package com.dortalin.billing.util

import com.dortalin.HandonLog
import com.dortalin.HandonSDK
import com.dortalin.SDKCallback
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class Coroutine {
    companion object {
        const val LOG_TAG = "HandonSDK Coroutine"

        // The helper object
        internal var mPurchase : Purchase? = null
        internal var mMsg: String? = null
        internal var ret_val : Int = 0


        // The callback
        private var mCallback: SDKCallback? = null

        // Start a background task to receipt verify with our own server.
        @JvmStatic
        fun BackgroundTask(purchase: Purchase, cb: SDKCallback) {
            CoroutineScope(Dispatchers.Main).launch {
                val result = async(Dispatchers.Default) {
                    // Do check receipt
                    try {
                        // Verify with Handon server
                        mPurchase = purchase
                        mMsg = verifyDeveloperPayload(purchase)
                        // Zero means success, and the server's status string in mMsg is passed to
                        // onSuccess unchanged.
                        0
                    } catch (e: IOException){
                        e.printStackTrace()
                        mMsg = e.toString()
                        // Failure codes are HandonSDK string constants parsed to Int, so each
                        // exception type yields its own nonzero code.
                        Integer.parseInt(HandonSDK.ERROR_IOEXCEPTION)
                    } catch ( e: JSONException) {
                        e.printStackTrace()
                        mMsg = e.toString()
                        Integer.parseInt(HandonSDK.ERROR_JSONEXCEPTION)
                    }
                }
                ret_val = result.await()

                HandonLog.d(LOG_TAG, "Check receipt finished - code:$ret_val, message:$mMsg, purchase:${mPurchase.toString()}")
                // Create the response
                if (null != cb) {
                    // Any nonzero code goes to onFail, wrapped under ERROR_BILLING_CHECKRECEIPT
                    // with the exception text as the message.
                    if (ret_val != 0 ) {
                        cb.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_BILLING_CHECKRECEIPT, ret_val.toString(), mMsg))
                    } else {
                        cb.onSuccess(mMsg)
                    }
                } else {
                    HandonLog.e(LOG_TAG, "CheckReceiptTask error, callback isn't set.")
                }
            }
        }


        /**
         * Verifies the developer payload of a purchase.
         * Parameter:
         *     1. Purchase information used to verify
         */
        @Throws(IOException::class, JSONException::class)
        fun verifyDeveloperPayload(p: Purchase): String {

            // Generate the parameter doing the request
            val values = JSONObject()

            // The request body carries the platform, the raw purchase JSON and its signature.
            values.put("platform", "google")
            values.put("receipt", p.originalJson)
            values.put("signature", p.signature)

            // Check Handon server
            val result = HandonSDK.getPlatform().receipt_validation(values.toString())

            // The reply must be a JSON object with a status key, or JSONException is thrown and
            // BackgroundTask reports ERROR_JSONEXCEPTION.
            val json = JSONObject(result)
            return json.get("status").toString()

        }
    }
}
