/*
 * HomepageActivity is the main screen: a bottom tab bar in which each tab shows its own fragment.
 * initTabHost attaches the FragmentTabHost to the flContent container. initData then calls
 * initTabs, which builds TabBean entries, maps each bean id to an icon and a fragment class, and
 * adds one tab per fragment. The tab host must already be set up when initTabs runs. The activity
 * also listens on EventBus for UserState changes, exits the app on a quick second back press and
 * caches view lookups by id.
 */
package com.prilatia.checkcosmetics.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentTabHost
import app.mvp.ActivityStack
import app.model.UserState
import app.navigation.Navigator
import app.navigation.UserSession
import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.base.BaseActivity
import com.prilatia.checkcosmetics.bean.TabBean
import com.prilatia.checkcosmetics.fragment.CheckCosmeticsFragment
import com.prilatia.checkcosmetics.fragment.PersonCenterFragment
import com.prilatia.checkcosmetics.webview.WebviewFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomepageActivity : BaseActivity() {
    private var tabHost: FragmentTabHost? = null
    private var tabTitles: MutableList<String>? = null
    private var tabIcons: MutableList<Int>? = null
    private var tabFragments: MutableList<Class<*>>? = null
    /**
     * The starting value of zero means the first back press only ever records its time, because
     * now minus zero is far above 2000.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Stays -1 until initTabs meets a bean with id 3. With -1, getChildAt returns null, so no
     * login listener is attached.
     */
    private var personCenterTabIndex = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
        initTabs()
    }

    override fun initTabHost() {
        tabHost = findViewById(android.R.id.tabhost)
        tabHost?.setup(this, supportFragmentManager, R.id.flContent)
    }

    /**
     * The indicator view for tab position: its title and icon come from the lists at the same
     * index. When the title at that position is empty, the icon gets 15 pixels of top padding.
     */
    private fun createTabView(position: Int): View {
        val view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null)
        val title = view.findViewById<TextView>(R.id.tv_title)
        val icon = view.findViewById<ImageView>(R.id.iv_tab_icon)
        if (position < tabTitles!!.size) {
            title.text = tabTitles!![position]
            if (TextUtils.isEmpty(tabTitles!![position])) {
                icon.setPadding(0, 15, 0, 0)
            }
        }
        title.paint.isFakeBoldText = true
        if (position < tabIcons!!.size) {
            icon.setImageResource(tabIcons!![position])
        }
        return view
    }

    private fun initTabs() {
        tabTitles = ArrayList()
        tabIcons = ArrayList()
        tabFragments = ArrayList()
        val tabs: MutableList<TabBean> = ArrayList()
        run {
            var i = 0
            // The loop makes four beans, but i = 3 matches no branch, so that bean keeps whatever
            // TabBean sets by default.
            while (i < 4) {
                val bean = TabBean()
                when (i) {
                    0 -> {
                        bean.id = 2
                        bean.name = getString(R.string.appraisal)
                    }
                    1 -> {
                        bean.id = 1
                        bean.name = getString(R.string.checkCosmetics)
                    }
                    2 -> {
                        bean.id = 3
                        bean.name = getString(R.string.personCenter)
                    }
                }
                tabs.add(bean)
                i++
            }
        }
        // The tab order follows the bean order. Ids 2, 1 and 3 give WebviewFragment,
        // CheckCosmeticsFragment and PersonCenterFragment, so personCenterTabIndex becomes 2.
        for (bean in tabs) {
            if (!TextUtils.isEmpty(bean.name)) {
                tabTitles!!.add(bean.name.toString())
            }
            when (bean.id) {
                1 -> {
                    tabIcons!!.add(R.drawable.tab_check_cosmetics_selector)
                    tabFragments!!.add(CheckCosmeticsFragment::class.java)
                }
                2 -> {
                    tabIcons!!.add(R.drawable.tab_identification_selector)
                    tabFragments!!.add(WebviewFragment::class.java)
                }
                3 -> {
                    tabIcons!!.add(R.drawable.tab_person_center_selector)
                    tabFragments!!.add(PersonCenterFragment::class.java)
                    personCenterTabIndex = tabFragments!!.size - 1
                }
            }
        }
        var i = 0
        val length = tabFragments!!.size
        while (i < length) {
            // The tag is the index as a string. The trailing !! throws if tabHost is still null,
            // so initTabHost must have run first.
            val tabSpec = tabHost?.newTabSpec(i.toString())?.setIndicator(createTabView(i))!!
            tabHost?.addTab(tabSpec, tabFragments!![i], null)
            i++
        }
        tabHost?.tabWidget?.setDividerDrawable(android.R.color.transparent) //去掉分割线

        // The personal center tab opens the login screen instead while no user is logged in
        tabHost?.tabWidget?.getChildAt(personCenterTabIndex)?.setOnClickListener {
            // This listener replaces the widget's own click handling for that child, so switching
            // to the tab has to be done here by hand.
            if (UserSession.getInstance()!!.isLoggedIn!!) {
                tabHost?.currentTab = personCenterTabIndex
            } else {
                Navigator.openLogin(this@HomepageActivity)
            }
        }
    }

    fun onIndexChanged(newIndex: Int) {

    }

    fun getTabFragments(): List<Class<*>>? {
        return tabFragments
    }

    fun setTabFragments(tabFragments: MutableList<Class<*>>?) {
        this.tabFragments = tabFragments
    }

    fun getPersonCenterTabIndex(): Int {
        return personCenterTabIndex
    }

    fun setPersonCenterTabIndex(personCenterTabIndex: Int) {
        this.personCenterTabIndex = personCenterTabIndex
    }

    fun getTabHost(): FragmentTabHost? {
        return tabHost
    }

    fun setTabHost(tabHost: FragmentTabHost?) {
        this.tabHost = tabHost
    }

    fun getTabIcons(): List<Int>? {
        return tabIcons
    }

    fun setTabIcons(tabIcons: MutableList<Int>?) {
        this.tabIcons = tabIcons
    }

    fun getTabTitles(): List<String>? {
        return tabTitles
    }

    fun setTabTitles(tabTitles: MutableList<String>?) {
        this.tabTitles = tabTitles
    }

    override fun onBackPressed() {
        // A second press within two seconds exits the whole app
        val now = System.currentTimeMillis()
        // Example: presses at 10000 and 11500 ms differ by 1500, which is not above 2000, so the
        // app exits. Presses at 10000 and 12500 only record the new time.
        if (now - lastBackPressTime > 2000) {
            lastBackPressTime = now
        } else {
            ActivityStack.getInstance()?.exitApp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy limits UserState delivery to this
        // activity's lifetime. ThreadMode.MAIN makes the handler run on the UI thread, where it
        // can touch the tab host.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginStateChangedEvent(state: UserState) {
        // On logout the screen moves to tab 0, which is the WebviewFragment in the current order,
        // so the person center tab is left.
        if (!state.isLogin) {
            tabHost?.currentTab = 0
        }
    }

    private var cachedString: String? = null

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * After clearing, the next findCachedView call for each id looks it up again with
     * findViewById.
     */
    override fun clearCache() {
        viewCache?.clear()
    }

    /**
     * The map is created lazily on first use. A null result is stored, but it still causes a fresh
     * lookup next time, because a stored null and a missing key read the same.
     */
    override fun findCachedView(id: Int): View? {
        var cache: HashMap<Int, View?>? = viewCache
        if (cache == null) {
            cache = HashMap()
            viewCache = cache
        }
        var v = cache[id]
        if (v == null) {
            v = findViewById(id)
            cache[id] = v
        }
        return v
    }
}
