/*
 * Shows whether an order's payment succeeded and lets the user retry a failed one through WeChat
 * Pay. initData reads the order id, the success flag and, on failure, the WXPayBean from the
 * intent. refreshPayResult then fetches the order details and sets the success or failure texts.
 * The activity is registered with EventBus from onCreate to onDestroy, so a payment
 * OperationResult can flip paySuccess and redraw the screen. Leaving by back or by the success
 * button posts PayViewClosedEvent.
 */
package com.prilatia.checkcosmetics.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import app.model.OperationResult
import app.model.PayViewClosedEvent
import app.api.check.ProductRequest

import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.base.BaseActivity
import com.prilatia.checkcosmetics.bean.WXPayBean
import com.prilatia.checkcosmetics.result.OrderInfoResult
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_pay_result.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PayResultActivity : BaseActivity(), View.OnClickListener {

    /**
     * Tag matched in onActionResult for the order-details response.
     */
    private var orderInfoAction = "actionGetOrderInfo"

    private var payBean: WXPayBean? = null
    private var orderId: String? = null
    /**
     * Drives both the displayed state and what tvPayResultAction does: close on success, retry the
     * payment on failure.
     */
    private var paySuccess = false
    private var wxApi: IWXAPI? = null

    override fun getLayoutId() = R.layout.activity_pay_result

    override fun initData() {
        orderId = intent.getStringExtra("orderId")
        paySuccess = intent.getBooleanExtra("payResult",false)
        if (!paySuccess)
            // Read only on failure, because only a retry needs it. The cast throws if the extra is
            // missing.
            payBean = intent.getSerializableExtra("wxPayBean") as WXPayBean

        refreshPayResult()
    }

    override fun initView() {
        hvHeader.setLeftButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        tvPayResultAction.setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and released in onDestroy, so onPayCompleteEvent runs only while the
        // activity exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun refreshPayResult() {
        // Every refresh, including one after a pay event, refetches the order details. orderId
        // must be non-null or !! throws.
        getRequest(ProductRequest::class.java)?.getOrderInfo(orderInfoAction,orderId!!)
        if(paySuccess){
            ivPayResult.setBackgroundResource(R.drawable.iv_pay_successed)
            tvPayResult.text = getString(R.string.orderPaySuccess)
            hvHeader.setHeaderTitle(getString(R.string.paySuccess))
            tvPayResultAction.text = getString(R.string.iKnow)
        }else {
            ivPayResult.setBackgroundResource(R.drawable.iv_pay_failed)
            tvPayResult.text = getString(R.string.orderPayFailed)
            hvHeader.setHeaderTitle(getString(R.string.payFailed))
            tvPayResultAction.text = getString(R.string.repay)
        }

    }

    private fun startWxPay(payBean: WXPayBean) {
        // A new API instance is created on each retry tap.
        wxApi = WXAPIFactory.createWXAPI(this@PayResultActivity, null)

        wxApi?.registerApp("YOUR_WECHAT_APP_ID")
        wxApi?.handleIntent(intent, null)
        // sendReq runs on a new background thread, so the tap returns at once. Any outcome handled
        // here arrives later through onPayCompleteEvent.
        val thread = Thread(
            Runnable {
                //创建支付请求对象
                val req = PayReq()
                //appid
                req.appId = payBean.appId
                //商户号
                req.partnerId = payBean.partnerId
                //预支付交易会话ID
                req.prepayId = payBean.prepayId
                //扩展字段
                req.packageValue = payBean.packageValue
                //随机字符串
                req.nonceStr = payBean.nonceStr
                //时间戳
                req.timeStamp = payBean.timeStamp
                //签名
                req.sign = payBean.sign
                //发送支付请求
                wxApi?.sendReq(req)
            })
        thread.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCompleteEvent(event: OperationResult) {
        paySuccess = event.isSuccessed
        refreshPayResult()
    }

    override fun onBackPressed() {
        // Posted before closing so other subscribers learn that the pay screen is gone.
        EventBus.getDefault().post(PayViewClosedEvent())
        super.onBackPressed()
    }

    override fun onActionResult(action: String?, result: Any?) {
        when(action){
            orderInfoAction -> {
                val orderInfoResult = result as OrderInfoResult
                // When a Chinese name exists, the title shows name_en and name_zh joined by a
                // slash. Otherwise it shows only name_en.
                if(!TextUtils.isEmpty(orderInfoResult.order?.brand?.name_zh)){
                    tvProductName.text = "${orderInfoResult.order?.brand?.name_en}/${orderInfoResult.order?.brand?.name_zh}"
                }else {
                    tvProductName.text = orderInfoResult.order?.brand?.name_en
                }
                tvOderNo.text = orderInfoResult.order?.order_id
                // order_amount fills the format argument of orderPaidAmountDesc.
                tvPaidAmount.text = getString(R.string.orderPaidAmountDesc,orderInfoResult.order?.order_amount)
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvPayResultAction->{
                // On success this closes the screen the same way back does. On failure it retries
                // the payment with the bean read in initData.
                if(paySuccess){
                    EventBus.getDefault().post(PayViewClosedEvent())
                    finish()
                }else startWxPay(payBean!!)
            }
        }
    }

    fun onValueChanged(value: Int) {}

}
