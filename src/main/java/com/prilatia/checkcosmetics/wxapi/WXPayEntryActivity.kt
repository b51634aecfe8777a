/*
 * Hands the launching intent to the payment SDK, which calls back onResp. The screen finishes
 * after any response, or at once when the SDK does not handle the intent.
 */
package com.prilatia.checkcosmetics.wxapi

import android.app.Activity
import android.os.Bundle

import app.model.OperationResult

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

/**
 * The screen WeChat calls back with a payment's result: it posts the pay-complete event
 * (OperationResult, successful only for ERR_OK) and closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // Only payment responses post the OperationResult; other response types and a null
        // response just close the screen.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(OperationResult(resp.errCode == BaseResp.ErrCode.ERR_OK))
        }
        finish()
    }
}
