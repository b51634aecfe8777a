/*
 * Lets the user pick a brand from a list loaded through ProductRequest. Hot brands appear as
 * wrapping tags in a list header, and all brands appear sorted by pinyin beside an index bar with
 * sticky section titles. Typing in the search box filters brands after a 600 ms pause. showBrands
 * is the single place that rebuilds headerList, bodyList and indexList, which the adapters,
 * IndexBar and SuspensionDecoration all read, so it relies on the adapters already being built in
 * initView. Choosing a brand either returns it to the caller or opens a follow-up screen,
 * depending on the identification extras.
 */
package com.prilatia.checkcosmetics.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.api.check.ProductRequest
import app.callback.ItemBinder
import app.callback.PositionListener
import app.constants.CosmeticConfig
import app.index.model.PinyinIndexItem
import app.model.PayViewClosedEvent
import app.navigation.Navigator
import app.util.ClickDebouncer

import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.ViewHolder
import com.prilatia.checkcosmetics.adapter.BrandAdapter
import com.prilatia.checkcosmetics.adapter.HeaderRecyclerAndFooterWrapperAdapter
import com.prilatia.checkcosmetics.adapter.HotBrandAdapter
import com.prilatia.checkcosmetics.base.BaseActivity
import com.prilatia.checkcosmetics.bean.BrandHeaderBean
import com.prilatia.checkcosmetics.bean.BrandInfoBean
import com.prilatia.checkcosmetics.indexlib.IndexBar.widget.IndexBar
import com.prilatia.checkcosmetics.indexlib.suspension.SuspensionDecoration
import com.prilatia.checkcosmetics.result.BrandListResult
import com.prilatia.checkcosmetics.view.ClearEditText
import com.prilatia.checkcosmetics.view.ContactUsView
import com.prilatia.checkcosmetics.view.HeaderView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChooseBrandActivity : BaseActivity(), View.OnClickListener, TextWatcher {

    /**
     * Wraps brandAdapter so the hot-brand header and the optional contact footer scroll with the
     * list; all adapter positions therefore include the header.
     */
    private var wrapperAdapter: HeaderRecyclerAndFooterWrapperAdapter? = null
    private var brandAdapter: BrandAdapter?    = null
    private var layoutManager: LinearLayoutManager?    = null
    private var suspensionDecoration: SuspensionDecoration? = null
    private var fromIdentification = false   // 是否由鉴别入口进入
    /**
     * Read from the intent extras; only "OFFLINE" and "ONLINE" are handled in selectBrand, so any
     * other value makes a selection in identification mode do nothing.
     */
    private var type: String? = null
    /**
     * Inflated once in initView and added as a footer by showBrands, only in identification mode
     * with type "ONLINE".
     */
    var contactUsView: ContactUsView?    = null

    private val actionName       = "actionGetProducts"
    /**
     * Holds the header bean first, then the sorted body beans; this same list instance is handed
     * to SuspensionDecoration in initView and refilled in place by showBrands.
     */
    private val indexList        = ArrayList<PinyinIndexItem?>()
    private val headerList       = ArrayList<BrandHeaderBean?>()
    private val bodyList         = ArrayList<BrandInfoBean?>()
    /**
     * allBrands keeps the full server list for filtering, while bodyList is what is currently
     * shown.
     */
    private val allBrands        = ArrayList<BrandInfoBean?>()
    /**
     * Filled in onActionResult with the brands whose hot flag is true, in server order.
     */
    private val hotBrands        = ArrayList<BrandInfoBean?>()

    /**
     * Message code used only to debounce the search input.
     */
    val searchMessageWhat = 111
    /**
     * Created during construction on the main thread, so triggerSearch runs on the UI thread.
     */
    private val messageHandler: Handler = @SuppressLint("HandlerLeak")
            object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == searchMessageWhat){
                    triggerSearch()
                }
            }
        }

    /**
     * 触发搜索
     */
    private fun triggerSearch(){
        val cetBrand = findViewById<ClearEditText>(R.id.cetBrand)
        // The key is trimmed, so a whitespace-only entry counts as empty and restores the full
        // list.
        var key      = cetBrand.text.toString().trim()

        if (TextUtils.isEmpty(key)){
            showBrands(hotBrands, allBrands)
        } else {
            val filterList = ArrayList<BrandInfoBean?>()

            for (i in allBrands.indices){
                // English names match case-insensitively, while Chinese names need an exact
                // substring. Because of the else-if, a brand matching both is added once; for
                // example, "ab" matches an English name "ABC".
                if (allBrands[i]!!.name_en!!.toLowerCase().contains(key.toLowerCase())){
                    filterList.add(allBrands[i])
                } else if(allBrands[i]!!.name_zh!!.contains(key)){
                    filterList.add(allBrands[i])
                }
            }

            // Passing null headData removes the hot header, so search results show without it.
            showBrands(null, filterList)
        }
    }

    /**
     * 隐藏输入法
     */
    private fun hideKeyboard(view: View){
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 展示品牌
     * @param headData  头部数据
     * @param bodyData  主体数据
     */
    private fun showBrands(headData: List<BrandInfoBean?>?, bodyData: List<BrandInfoBean?>){
        // The footer count check keeps the contact view from being added more than once across
        // repeated calls.
        if (wrapperAdapter != null && wrapperAdapter!!.getFooterViewCount() == 0 && fromIdentification && type == "ONLINE"){
            wrapperAdapter?.addFooterView(contactUsView)
        }

        headerList.clear()
        bodyList.clear()
        indexList.clear()

        if (headData != null){
            headerList.add(BrandHeaderBean(headData, "", "热"))
            // The header bean goes into indexList ahead of the body, so the index bar and the
            // sticky titles count the hot section as the first indexed item.
            indexList.addAll(headerList)
            wrapperAdapter?.setHeaderView(0, R.layout.choose_brand_header, headerList[0])
        } else {
            wrapperAdapter?.clearHeaderViews()
        }

        bodyList.addAll(bodyData)

        if (bodyData.isNotEmpty()){
            val indexBar = findViewById<IndexBar>(R.id.indexBar)

            indexBar.visibility = View.VISIBLE

            // Sorting bodyList in place before it goes to the adapter and indexList keeps the list
            // order and the index order identical.
            indexBar?.dataHelper?.sortByPinyin(bodyList)

            brandAdapter?.setData(bodyList)

            indexList.addAll(bodyList)

            indexBar?.setSourceData(indexList)?.invalidate()
            suspensionDecoration?.setData(indexList)
        } else {
            // An empty result hides the index bar, since there are no letters to jump to.
            findViewById<IndexBar>(R.id.indexBar).setVisibility(View.GONE)
        }

        // The wrapper is notified rather than brandAdapter because its positions include the
        // header and footer.
        wrapperAdapter!!.notifyDataSetChanged()
    }

    /**
     * 选择品牌
     */
    private fun selectBrand(brandInfoBean: BrandInfoBean){
        if (fromIdentification){
            when (type) {
                "OFFLINE" -> Navigator.openGeneralWeb(this, CosmeticConfig.physicalAuthOrderPay + "?pkaid=" + brandInfoBean.pkaid)
                "ONLINE"  -> {
                    val intent = Intent(this, BrandSeriesActivity::class.java)
                    intent.putExtra("brandId", brandInfoBean.pkaid)
                    intent.putExtra("brandLogo", brandInfoBean.logo_url)
    
                    startActivity(intent)
                }
            }
        } else {
            // Picker mode returns the logo, English name and id to the calling activity with
            // RESULT_OK and closes.
            val intent = Intent()
            intent.putExtra("logo_url", brandInfoBean.logo_url)
            intent.putExtra("name_en", brandInfoBean.name_en)
            intent.putExtra("brand_id", brandInfoBean.pkaid)

            setResult(Activity.RESULT_OK, intent)

            finish()
        }
    }

    override fun getLayoutId(): Int { return R.layout.activity_choose_brand }

    override fun initData() {
        // Both extras decide the selection mode and whether the header extras and the footer are
        // shown.
        fromIdentification = intent.getBooleanExtra("isFromIdentification", false)
        type   = intent.getStringExtra("type")

        // The response arrives in onActionResult, which is matched by actionName.
        getRequest(ProductRequest::class.java)?.getBrandList(actionName)
    }

    override fun initView() {
        val cetBrand = findViewById<ClearEditText>(R.id.cetBrand)

        cetBrand.clearFocus()

        findViewById<HeaderView>(R.id.hvHeader).setLeftButtonClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<TextView>(R.id.tvCancelSearch).setOnClickListener(this)
        cetBrand.addTextChangedListener(this)

        layoutManager = LinearLayoutManager(this)

        val rvBrand = findViewById<RecyclerView> (R.id.rvBrand)
        rvBrand.layoutManager = layoutManager

        // The adapter shares bodyList, so showBrands only needs to refill that list and notify.
        brandAdapter = BrandAdapter(this, R.layout.item_brand_info, bodyList)
        brandAdapter?.setOnItemClickListener(object : ItemBinder<Any?> {
            override fun bind(group: ViewGroup, view: View, item: Any?, position: Int) {
                // The clicked item is cast to BrandInfoBean and must be non-null.
                val bean = item as BrandInfoBean?

                selectBrand(bean!!)
            }
        })

        wrapperAdapter = object : HeaderRecyclerAndFooterWrapperAdapter(brandAdapter) {
            override fun onBindHeaderHolder(holder: ViewHolder, headerPos: Int, layoutId: Int, item: Any) {
                if (layoutId == R.layout.choose_brand_header) {
                    val headerBean     = item as BrandHeaderBean
                    val tagRecyclerView = holder.getView(R.id.rvTag) as RecyclerView
                    val tvQuickCheckCosmetics = holder.getView(R.id.tvQuickCheckCosmetics) as TextView
                    val contactUsView = holder.getView(R.id.contactUsView) as ContactUsView

                    // The quick-check link and the contact view in the header show only in
                    // identification mode with type "ONLINE".
                    if (!fromIdentification || TextUtils.isEmpty(type) || type != "ONLINE"){
                        tvQuickCheckCosmetics.visibility = View.GONE
                        contactUsView.visibility         = View.GONE
                    } else {
                        tvQuickCheckCosmetics.visibility = View.VISIBLE
                        contactUsView.visibility         = View.VISIBLE
                    }
                    
                    tvQuickCheckCosmetics.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Opens the appraiser page with pkaid=0 rather than a chosen brand,
                            // then closes this screen.
                            Navigator.openGeneralWeb(this@ChooseBrandActivity, CosmeticConfig.appraiserPage + "?pkaid=0")

                            finish()
                        }
                    })

                    // The hot tags flow left to right and wrap onto new rows, aligned to the
                    // start.
                    val manager = FlexboxLayoutManager(this@ChooseBrandActivity)
                    manager.flexDirection = FlexDirection.ROW
                    manager.flexWrap      = FlexWrap.WRAP
                    manager.justifyContent = JustifyContent.FLEX_START
                    tagRecyclerView.layoutManager = manager

                    val adapter = HotBrandAdapter(this@ChooseBrandActivity, headerBean.brandList)
                    tagRecyclerView.adapter = adapter
                    adapter.setOnItemClickListener(object : PositionListener {
                        override fun onPositionSelected(position: Int) {
                            // The position indexes headerBean.brandList, which is the hot list and
                            // not bodyList.
                            val bean = headerBean.brandList?.get(position)
    
                            selectBrand(bean!!)
                        }
                    })

                }
            }
        }

        // Inflated without a parent, so its RecyclerView layout params are built by hand below.
        contactUsView = layoutInflater.inflate(R.layout.footer_brand_serier, null) as ContactUsView
        contactUsView?.centerContent()
        val params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        params.topMargin = resources.getDimensionPixelSize(R.dimen.contactUsBottomMargin)
        params.bottomMargin = resources.getDimensionPixelSize(R.dimen.contactUsBottomMargin)
        contactUsView?.setGravity(Gravity.CENTER)
        contactUsView?.layoutParams = params

        // The header offset is the wrapper's header view count minus the header beans. With one
        // header view and one header bean it is 0, so the hot header is treated as index item 0
        // instead of being skipped.
        suspensionDecoration = SuspensionDecoration(this, indexList)
            .setTitleHeight(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 35f, resources.displayMetrics).toInt())
            .setTitleTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics).toInt())
            .setTitleTextColor(resources.getColor(android.R.color.black))
            .setHeaderViewCount(wrapperAdapter!!.getHeaderViewCount() - headerList.size)

        rvBrand.adapter = wrapperAdapter
        rvBrand.addItemDecoration(suspensionDecoration!!)

        // Uses the same header offset as the decoration, so the bar's positions line up with
        // indexList.
        findViewById<IndexBar>(R.id.indexBar)?.setHintTextView(findViewById(R.id.tvSideBarHint))
            ?.setNeedRealIndex(true)
            ?.setLayoutManager(layoutManager)
            ?.setHeaderViewCount(wrapperAdapter!!.getHeaderViewCount() - headerList.size)

        findViewById<RecyclerView>(R.id.rvBrand).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Passes the first visible adapter position so the index bar follows the scroll.
                val firstVisibleItemPos = layoutManager!!.findFirstVisibleItemPosition()

                findViewById<IndexBar>(R.id.indexBar)?.setCurrentPosition(firstVisibleItemPos)
            }
        })
    }

    override fun onClick(v: View?) {
        // Ignores a repeated click reported by ClickDebouncer.
        if (ClickDebouncer.isDoubleClick(v!!)){
            return
        }

        if (v.id == R.id.tvCancelSearch) {
            // Clearing the text fires afterTextChanged, so the debounced search then restores the
            // hot header and the full list.
            findViewById<ClearEditText>(R.id.cetBrand).setText("")

            hideKeyboard(findViewById(R.id.cetBrand))
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // Each keystroke drops the pending search and restarts the 600 ms delay, so typing several
        // characters quickly triggers only one search.
        if (messageHandler.hasMessages(searchMessageWhat)){
            messageHandler.removeMessages(searchMessageWhat)
        }

        messageHandler.sendEmptyMessageDelayed(searchMessageWhat, 600)
    }

    override fun onActionResult(action: String?, result: Any?) {
        // Results for other actions are ignored.
        if (actionName == action){
            // Assumes brand_list and each hot flag are non-null.
            val brandResult = result as BrandListResult

            allBrands.clear()
            allBrands.addAll(brandResult.brand_list!!)

            for (i in brandResult.brand_list!!.indices){
                if (brandResult.brand_list!![i].hot!!){
                    hotBrands.add(brandResult.brand_list!![i])
                }
            }

            // The first display always includes the hot header.
            showBrands(hotBrands, allBrands)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered here and unregistered in onDestroy. A PayViewClosedEvent closes this screen.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayViewClosedEvent(event: PayViewClosedEvent){
        // Fires on the main thread and closes this screen whenever a PayViewClosedEvent is posted.
        finish()
    }

    /**
     * Has an empty body, so calling it changes nothing.
     */
    fun setSideBarValue(value: Int) {}
}
