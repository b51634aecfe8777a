/*
 * Runs a check of a cosmetic's batch code for a chosen brand, then shows the outcome in a dialog
 * and keeps a short query history. Tapping the brand field opens ChooseBrandActivity for a result,
 * and onActivityResult stores that brand's id, name and logo. The check button is enabled only
 * while both fields have text. Tapping it sends a user who is not logged in to the login screen,
 * and otherwise sends a request tagged with checkAction. The onActionStart, onActionResult and
 * hideLoading hooks then show a loading dialog, record the result and dismiss the dialog. History
 * is stored as JSON in UserSession and is reloaded when the views are set up and when a logout
 * event arrives.
 */
package com.prilatia.checkcosmetics.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.check.BrandCheckRequest
import app.callback.PositionListener
import app.dialog.NotFoundDialog
import app.dialog.QueryResultDialog
import app.dialog.UseHelpDialog
import app.navigation.Navigator
import app.navigation.UserSession
import app.model.UserState
import app.util.ClickDebouncer
import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.activity.AddOrEditProductActivity
import com.prilatia.checkcosmetics.activity.ChooseBrandActivity
import com.prilatia.checkcosmetics.adapter.QueryHistoryAdapter
import com.prilatia.checkcosmetics.base.BaseFragment
import com.prilatia.checkcosmetics.bean.BrandInfoBean
import com.prilatia.checkcosmetics.result.CheckResult
import com.prilatia.checkcosmetics.view.ClearEditText
import com.prilatia.checkcosmetics.view.RecycleViewDecoration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * Serves as the single text watcher and click listener for its own views, and onClick tells the
 * clicked views apart by id.
 */
class CheckCosmeticsFragment : BaseFragment(), TextWatcher, View.OnClickListener {

    var brandEditText: EditText? = null
    var batchEditText: ClearEditText? = null
    var helpView: TextView? = null
    var checkView: TextView? = null
    private var brandName: String? = null
    private var logoUrl: String? = null
    private var batchCode: String? = null
    private var brandDialog: QueryResultDialog? = null
    private var helpDialog: UseHelpDialog? = null
    /**
     * Action key sent with each check request, and only hook calls carrying this same key are
     * treated as check results.
     */
    var checkAction = "actionCheckBatchCode"
    var historyRecycler: RecyclerView? = null
    /**
     * This same list object is given to the adapter in initView, so loadHistory and onActionResult
     * change it in place and then notify the adapter.
     */
    private var historyList: MutableList<BrandInfoBean> = mutableListOf()
    private var historyAdapter: QueryHistoryAdapter? = null
    /**
     * Tags the ChooseBrandActivity launch, and onActivityResult ignores results that carry any
     * other code.
     */
    private val requestCode = 12
    /**
     * Stays null until a brand is chosen, and is saved as pkaid in each history entry.
     */
    private var brandId: Int? = null
    private var loadingDialog: NotFoundDialog? = null
    /**
     * Set by a logout event and cleared in onResume once the input fields have been emptied.
     */
    private var needsReset = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_check_cosmetics
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps the login-state subscription alive
        // for the fragment's whole lifetime, not just while its view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginStateChangedEvent(event: UserState) {
        // Login events are ignored. On logout the history is reloaded from the session right away,
        // but clearing the fields waits until the next onResume.
        if (!event.isLogin) {
            needsReset = true
            loadHistory()
        }
    }

    override fun onResume() {
        super.onResume()
        if (needsReset) {
            brandEditText?.setText("")
            batchEditText?.setText("")
            needsReset = false
        }
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps are dropped before any branch runs.
        if (ClickDebouncer.isDoubleClick(v!!)) {
            return
        }
        when (v.id) {
            R.id.edtChooseBrand -> {
                val intent = Intent(activity, ChooseBrandActivity::class.java)
                intent.putExtra("isFromIdentification", false)
                startActivityForResult(intent, requestCode)
            }
            R.id.tvHelp -> {
                showHelpDialog()
            }
            R.id.tvCheckNow -> {
                if (!UserSession.getInstance()?.isLoggedIn!!) {
                    Navigator.openLogin(activity!!)
                    return
                }
                // Name and batch code are captured at tap time so that onActionResult records the
                // values that were sent. The logo and brand id, however, come from the last brand
                // choice.
                brandName = brandEditText?.text.toString()
                batchCode = batchEditText?.text.toString()
                getRequest(BrandCheckRequest::class.java)?.checkBrand(
                    checkAction,
                    brandName,
                    batchCode
                )
            }
        }
    }

    override fun initListeners() {
        brandEditText?.addTextChangedListener(this)
        batchEditText?.addTextChangedListener(this)
        helpView?.setOnClickListener(this)
        brandEditText?.setOnClickListener(this)
        checkView?.setOnClickListener(this)
        // Loads the saved history as soon as the listeners are attached, so past queries show up
        // straight away.
        loadHistory()
    }

    override fun initView(view: View?) {
        brandEditText = view?.findViewById(R.id.edtChooseBrand)
        batchEditText = view?.findViewById(R.id.cetBatch)
        helpView = view?.findViewById(R.id.tvHelp)
        checkView = view?.findViewById(R.id.tvCheckNow)
        historyRecycler = view?.findViewById(R.id.rvQueryHistory)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        historyRecycler?.layoutManager = linearLayoutManager
        historyRecycler?.addItemDecoration(RecycleViewDecoration(context!!, RecycleViewDecoration.VERTICAL))
        historyAdapter = QueryHistoryAdapter(activity!!, historyList)
        // Opens the product editor prefilled with the tapped entry's English name, expiry date and
        // id, flagged as coming from a query.
        historyAdapter!!.setOnItemClickListener(object : PositionListener {
            override fun onPositionSelected(position: Int) {
                val intent = Intent(activity, AddOrEditProductActivity::class.java)
                intent.putExtra("brand_name", historyList[position].name_en)
                intent.putExtra("expired_at", historyList[position].expired_at)
                intent.putExtra("brand_id", historyList[position].pkaid)
                intent.putExtra("isFromQuery", true)
                startActivity(intent)
            }

        })
        historyRecycler?.adapter = historyAdapter
    }

    private fun loadHistory() {
        // A null or empty stored string clears the list, so the history view empties, for example
        // after logout.
        if (!TextUtils.isEmpty(UserSession.getInstance()?.getQueryHistory())) {
            val gson = Gson()
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // BrandInfoBean objects rather than maps.
            val list: List<BrandInfoBean> = gson.fromJson(
                UserSession.getInstance()?.getQueryHistory(),
                object :
                    TypeToken<List<BrandInfoBean>>() {

                }.type
            )
            historyList.clear()
            historyList.addAll(list)
            historyAdapter?.notifyDataSetChanged()
        } else {
            historyList.clear()
            historyAdapter?.notifyDataSetChanged()
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Example: brand "A" with an empty batch code disables the button, and typing any batch
        // character enables it.
        checkView?.isEnabled =
            brandEditText?.text.toString().isNotEmpty() && batchEditText?.text.toString().isNotEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onActionResult(action: String?, result: Any?) {
        super.onActionResult(action, result)
        if (action == checkAction) {
            val result = result as CheckResult
            val brandInfoBean = BrandInfoBean()
            brandInfoBean.logo_url = logoUrl
            brandInfoBean.name_en = brandName
            brandInfoBean.pkaid = brandId
            brandInfoBean.batch_code = batchCode
            // Both dates are cut to their day part, so "2023-05-01T10:20:30" becomes "2023-05-01".
            brandInfoBean.expired_at = formatDate(result.check_result?.date_of_expire)
            brandInfoBean.date_of_manufacture =
                formatDate(result.check_result?.date_of_manufacture)
            showBrandDialog(brandInfoBean)
            // The newest entry goes to index 0, so the end of the list always holds the oldest
            // entry.
            historyList.add(0, brandInfoBean)
            // keep only the five most recent queries
            if (historyList.size > 5) {
                // With five entries stored, the insert makes six and this removes the oldest,
                // bringing the list back to five. Only one entry is dropped per result.
                historyList.removeAt(historyList.size - 1)
            }
            // Saves the capped list as JSON, which is what loadHistory reads back.
            UserSession.getInstance()?.saveQueryHistory(Gson().toJson(historyList))
            historyAdapter?.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (this.requestCode == requestCode && resultCode == Activity.RESULT_OK) {
            // Falls back to 0 if the extra is missing, and becomes null if no Intent came back.
            brandId = data?.getIntExtra("brand_id", 0)
            brandName = data?.getStringExtra("name_en")
            logoUrl = data?.getStringExtra("logo_url")
            // Setting the text fires afterTextChanged, which rechecks whether the button should be
            // enabled.
            brandEditText?.setText(brandName)
        }
    }

    override fun onActionStart(action: String?) {
        super.onActionStart(action)
        if (action == checkAction) {
            // Only a check request shows the loading dialog, but hideLoading dismisses it for any
            // action.
            showLoadingDialog()
        }
    }

    override fun hideLoading(action: String?) {
        super.hideLoading(action)
        loadingDialog?.dismiss()
    }

    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            // Created on first use and reused after that.
            loadingDialog = NotFoundDialog(activity!!)
        }
        loadingDialog?.show()
    }

    @SuppressLint("SimpleDateFormat")
    private fun formatDate(oldDate: String?): String {
        try {
            // parse reads from the start and ignores any trailing text, so
            // "2023-05-01T10:20:30.000Z" still gives "2023-05-01". A null input throws inside
            // parse and ends in the empty-string return.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val date = simpleDateFormat.parse(oldDate)

            val localSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            return localSimpleDateFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        } catch (e: Throwable) {
        }

        // Returned for any null or unparsable input, so the dialog and history then show an empty
        // date.
        return ""
    }

    private fun showBrandDialog(brandInfoBean: BrandInfoBean) {
        if (brandDialog == null) {
            brandDialog = QueryResultDialog(activity!!)
        }
        // The new info is bound before show, so a reused dialog never shows the previous entry.
        brandDialog?.showBrandInfo(brandInfoBean)
        brandDialog?.show()
    }

    private fun showHelpDialog() {
        if (helpDialog == null) {
            helpDialog = UseHelpDialog(activity!!)
        }
        // Created on first use, and later taps show the same instance again.
        helpDialog?.show()
    }
}
