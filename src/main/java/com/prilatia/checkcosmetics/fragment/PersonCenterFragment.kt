/*
 * Shows the signed-in user's account page: a masked mobile number, an appraiser sign-in entry,
 * menu rows that open other screens, a logout confirmation and an optional auto-rotating banner
 * built from JSON in CosmeticConfig. initView wires clicks and caches views, then initData fills
 * them; onResume refreshes the user info. Banner rotation uses a Timer whose task only posts
 * switchRunnable to handler, and onPause, onResume and page selection stop and restart it. The
 * Timer is cancelled in onDestroy.
 */
package com.prilatia.checkcosmetics.fragment

import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager

import app.constants.CosmeticConfig
import app.dialog.ConfirmDialog
import app.model.UserState
import app.navigation.Navigator
import app.navigation.UserSession
import app.util.ClickDebouncer

import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.activity.AboutActivity
import com.prilatia.checkcosmetics.activity.ManagerMyProductActivity
import com.prilatia.checkcosmetics.adapter.BannerPagerAdapter
import com.prilatia.checkcosmetics.base.BaseFragment
import com.prilatia.checkcosmetics.bean.BannerInfoBean
import com.prilatia.checkcosmetics.view.SlidingIndicator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.greenrobot.eventbus.EventBus

import com.orhanobut.logger.Logger

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class PersonCenterFragment : BaseFragment(), View.OnClickListener {
    /**
     * Lazily created id-to-view map for getCachedView, emptied in onDestroyView so views of a
     * destroyed layout are not returned.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Built on first use and reused for every later logout prompt.
     */
    private var exitDialog: ConfirmDialog? = null
    private var scrollRoot: NestedScrollView? = null
    private var rootLayout: RelativeLayout? = null
    private var mobileText: TextView? = null
    private var appraiserLoginLayout: LinearLayout? = null
    private var bannerContainer: RelativeLayout? = null
    private var bannerPager: ViewPager? = null
    private var bannerIndicator: SlidingIndicator? = null
    /**
     * The scheduled rotation task, or null while rotation is stopped.
     */
    var pageTimerTask: TimerTask? = null
    /**
     * In milliseconds, used both as the first delay and as the period of the rotation task.
     */
    val switchInterval = 3000L
    val handler=Handler()
    /**
     * One timer thread for the fragment's lifetime; once cancelled in onDestroy it accepts no new
     * tasks.
     */
    val timer=Timer()
    /**
     * Set to true when the banner string is non-empty and never reset here; it gates rotation in
     * onPause and onResume.
     */
    private var bannerShown = false
    override fun getLayoutId(): Int {
        return R.layout.fragment_person_center
    }

    override fun initView(view: View?) {
        view?.findViewById<TextView>(R.id.tvManageProducts)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tvManageAppraisal)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tvAboutUs)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tvExitLogin)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.llAppraiserLogin)?.setOnClickListener(this)
        scrollRoot = view?.findViewById<NestedScrollView>(R.id.nsvRoot)
        rootLayout = view?.findViewById<RelativeLayout>(R.id.rlRoot)
        mobileText = view?.findViewById<TextView>(R.id.tvUserMobile)
        appraiserLoginLayout = view?.findViewById<LinearLayout>(R.id.llAppraiserLogin)
        bannerContainer = view?.findViewById<RelativeLayout>(R.id.rlBannerContainer)
        bannerPager = view?.findViewById<ViewPager>(R.id.vpBanner)
        bannerIndicator = view?.findViewById<SlidingIndicator>(R.id.siBanner)
    }

    /**
     * Subclassing captures the full generic type List<BannerInfoBean>, so Gson can still see the
     * element type that erasure would hide.
     */
    class BannerInfoListToken : TypeToken<List<BannerInfoBean>>()

    /**
     * One shared instance for all fragments; it only logs the scroll direction, reaching the top
     * and reaching the bottom.
     */
    object ScrollChangeListener : NestedScrollView.OnScrollChangeListener {
        override fun onScrollChange(
            v: NestedScrollView?,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            if (scrollY > oldScrollY) {
                Logger.e("=====下滑")
            }
            if (scrollY < oldScrollY) {
                Logger.e("=====上滑")
            }
            if (scrollY == 0) {
                Logger.e("=====滑倒顶部")
            }
            // The bottom is reached when scrollY equals the content height minus the visible
            // height, e.g. 2400 - 1920 = 480; a null view or child skips that check.
            val scrollViewMeasuredHeight: Int? = v?.getChildAt(0)?.measuredHeight
            val differentHeight: Int? =
                if (v != null && scrollViewMeasuredHeight != null) scrollViewMeasuredHeight - v.measuredHeight else null
            if (differentHeight != null && scrollY == differentHeight) {
                Logger.e("=====滑倒底部")
            }
        }
    }

    private fun showExitDialog() {
        // The dialog and its listeners are set up only once; later calls just show it again.
        if (exitDialog == null) {
            exitDialog = ConfirmDialog(activity!!)
            exitDialog?.hideTitle()
            exitDialog?.setDesc(getString(R.string.exit))
            exitDialog?.setSecondButtonTextColor(resources.getColor(R.color.text_color))
            exitDialog?.setFirstButton(getString(R.string.seeOthers), object : ConfirmDialog.OnButtonClickListener {
                override fun onButtonClick(
                    button: View?,
                    dialog: ConfirmDialog?
                ) {
                    exitDialog?.dismiss()
                }
            })
            exitDialog?.setSecondButton(getString(R.string.actionOk), object : ConfirmDialog.OnButtonClickListener {
                override fun onButtonClick(
                    button: View?,
                    dialog: ConfirmDialog?
                ) {
                    exitDialog?.dismiss()
                    // Dismissing first keeps the dialog from staying on screen over the login
                    // screen that logout opens.
                    logout()
                }
            })
        }
        exitDialog?.show()
    }

    private fun logout() {
        // The session is cleared before login opens, and the event is posted last so subscribers
        // see a state with all three flags false.
        UserSession.getInstance()?.clearUserData()
        Navigator.openLogin(activity!!)
        EventBus.getDefault()
            .post(UserState(false, false, false))
    }

    override fun onClick(v: View?) {
        // When ClickDebouncer reports a repeated click, the whole click is dropped.
        if (ClickDebouncer.isDoubleClick(v!!)) return
        when (v.id) {
            R.id.tvExitLogin -> showExitDialog()
            R.id.tvManageProducts -> startActivity(
                Intent(
                    activity,
                    ManagerMyProductActivity::class.java
                )
            )

            R.id.llAppraiserLogin -> Navigator.openLogin(activity!!)

            R.id.tvManageAppraisal ->
                // 验收员管理
                Navigator.openGeneralWeb(activity!!, CosmeticConfig.managerAuthList)

            R.id.tvAboutUs ->  startActivity(Intent(activity, AboutActivity::class.java))
            else -> {}
        }
    }



    override fun onPause() {
        // Stopped before super so no switch is posted while the fragment is paused.
        if (bannerShown) {
            stopAutoSwitch()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so changes made on other screens, such as an appraiser sign-in,
        // show up on return.
        refreshUserInfo()
        if (bannerShown) {
            startAutoSwitch()
        }
    }

    override fun initData() {
        refreshUserInfo()
        // This also starts rotation once, and onResume starts it again; startAutoSwitch cancels
        // the old task, so the restart replaces it rather than adding a second one.
        renderBanners(CosmeticConfig.bannerImgData)
    }


    /**
     * 根据用户信息刷新显示。
     */
    private fun refreshUserInfo() {
        // The appraiser sign-in row shows only when the user is an appraiser but not yet signed in
        // as one.
        if (UserSession.getInstance()!!.getIsAppraiser()!! && !UserSession.getInstance()!!.getIsAppraiserLogin()!!) {
            appraiserLoginLayout?.visibility = View.VISIBLE
        } else {
            appraiserLoginLayout?.visibility = View.GONE
        }
        val mobilephone = UserSession.getInstance()!!.getMobile()
        // Only an 11-character number is masked, e.g. 12345678901 becomes 123****8901; any other
        // value leaves the text unchanged.
        if (mobilephone != null && mobilephone.length == 11) {
            mobileText?.text = mobilephone.replaceRange(3,7,"****")
        }
    }

    /**
     * 根据图片数据处理控件显示与隐藏。
     */
    private fun renderBanners(banners: String?) {
        // A null or empty string hides the banner and leaves bannerShown false, so no rotation
        // ever starts.
        if (TextUtils.isEmpty(banners)) {
            bannerContainer?.visibility = View.GONE
        } else {
            bannerShown = true
            bannerContainer?.visibility = View.VISIBLE
            // The root is made 1.25 times the screen height, e.g. 1920 px gives 2400 px.
            val height = resources.displayMetrics.heightPixels.toDouble()
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (height * 1.25).toInt()
            )
            rootLayout?.layoutParams = params
            scrollRoot?.setOnScrollChangeListener(ScrollChangeListener)
            val list = Gson().fromJson<List<BannerInfoBean>>(banners, BannerInfoListToken().type)
            // A JSON value that parses to null or to an empty list hides the banner again.
            if (list != null && list.isNotEmpty()) {
                bannerContainer?.visibility = View.VISIBLE
                val adapter = BannerPagerAdapter(list, context!!)
                bannerPager!!.adapter = adapter
                val bannerCount = list.size
                if (bannerCount > 0) {
                    bannerIndicator?.setCount(bannerCount)
                    bannerIndicator?.selectPosition(0)
                } else {
                    bannerIndicator?.visibility = View.GONE
                }

                // The banner height follows the width at a 0.533 ratio, e.g. 1080 px wide gives
                // 575 px.
                val bannerHeight = (resources.displayMetrics.widthPixels.toDouble() * 0.533).toInt()
                val params =
                    RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight)
                bannerContainer?.layoutParams = params
                bannerPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    // Every selection, including one made by switchRunnable itself, stops rotation
                    // and restarts it after switchInterval. The restart then waits another
                    // switchInterval, so the next switch comes about 6 s after a selection.
                    // stopAutoSwitch also clears earlier pending restarts, so only the latest one
                    // remains.
                    override fun onPageSelected(position: Int) {
                        bannerIndicator?.selectPosition(position)
                        stopAutoSwitch()
                        handler.postDelayed(Runnable {
                            startAutoSwitch()
                        }, switchInterval)
                    }
                })
            } else {
                bannerContainer?.visibility = View.GONE
            }
        }
        if (bannerShown) {
            startAutoSwitch()
        }
    }

    private fun startAutoSwitch() {
        // TimerTask runs on the timer's own thread, so it only posts switchRunnable to handler,
        // and setCurrentItem then runs on the handler's thread. A task already running is
        // cancelled first, so only one ever switches.
        pageTimerTask?.cancel()
        // A new task is built each time because a cancelled TimerTask cannot be scheduled again.
        pageTimerTask = object : TimerTask() {
            override fun run() {
                handler.post(switchRunnable)
            }
        }
        timer.schedule(pageTimerTask, switchInterval, switchInterval)
    }

    val switchRunnable = Runnable {
        // Without banners no adapter was set, so there is nothing to switch
        val adapter = bannerPager?.adapter ?: return@Runnable
        // Wraps to the first page after the last one, e.g. with 3 pages, item 2 goes to 0.
        if ((bannerPager!!.currentItem + 1) >= adapter.count) {
            bannerPager!!.setCurrentItem(0, true)
        } else {
            bannerPager!!.setCurrentItem(bannerPager!!.currentItem + 1, true)
        }
    }

    fun stopAutoSwitch() {
        pageTimerTask?.cancel()
        pageTimerTask = null
        // Clears every pending post on handler, both queued switchRunnable calls and delayed
        // restarts from onPageSelected.
        handler.removeCallbacksAndMessages(null)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun getCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap<Int, View?>()
        var view = viewCache!![id]
        // Looks the view up in the fragment's root on a miss. Before the view exists, null is
        // returned and nothing is cached. A null lookup result is stored but still counts as a
        // miss next time.
        if (view == null) {
            view = getView()
            if (view == null) {
                return null
            }

            view = view!!.findViewById(id)
            viewCache!![id] = view
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDestroy() {
        // Ends the timer's thread, which would otherwise outlive the fragment.
        timer.cancel()
        super.onDestroy()
    }
}
