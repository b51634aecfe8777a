/*
 * Shows one brand's series as a four-column grid above a vertical list of its projects, with a
 * contact footer at the end. initData reads brandId and brandLogo from the intent and requests the
 * brand's series list. onActionResult fills seriesList and allProjects, putting a synthetic "all"
 * entry first in each. Tapping a series marks it selected and filters allProjects into
 * displayedProjects, and tapping a project opens a web page. Both adapters hold seriesList and
 * displayedProjects themselves, so those lists are changed in place and never reassigned.
 */
package com.prilatia.checkcosmetics.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.check.ProductRequest
import app.constants.CosmeticConfig
import app.model.PayViewClosedEvent
import app.navigation.Navigator
import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.base.BaseActivity
import com.prilatia.checkcosmetics.bean.BrandProjectsInfoBean
import com.prilatia.checkcosmetics.bean.SeriesInfoBean
import com.prilatia.checkcosmetics.recycle.BaseRecyclerAdapter
import com.prilatia.checkcosmetics.recycle.GridDividerItemDecoration
import com.prilatia.checkcosmetics.recycle.WrapRecyclerView
import com.prilatia.checkcosmetics.result.BrandSeriesListResult
import com.prilatia.checkcosmetics.view.ContactUsView
import kotlinx.android.synthetic.main.activity_brand_series.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.prilatia.checkcosmetics.adapter.BrandProjectsAdapter
import com.prilatia.checkcosmetics.adapter.SeriesAdapter

class BrandSeriesActivity : BaseActivity(){
    /**
     * Stays null until initData runs, and becomes 0 when the intent has no "brandId" extra; it is
     * used in the request and in every project URL.
     */
    private var brandId:Int?= null
    private var brandLogo:String?=null
    /**
     * Action key sent with the request and compared in onActionResult to pick out this screen's
     * response.
     */
    private var productsAction = "actionGetProducts"
    private var seriesAdapter : SeriesAdapter?= null
    private var projectsAdapter : BrandProjectsAdapter?= null
    /**
     * Full project list with the synthetic "all projects" entry at index 0; filterProjects copies
     * from it and never changes it.
     */
    private var allProjects = mutableListOf<BrandProjectsInfoBean>()
    private var displayedProjects:MutableList<BrandProjectsInfoBean>? = mutableListOf<BrandProjectsInfoBean>()
    /**
     * Index 0 is always the synthetic "all series" entry (pkaid -1), so the grid's first cell
     * shows every project.
     */
    private var seriesList = mutableListOf<SeriesInfoBean>()

    override fun getLayoutId():Int{
        return R.layout.activity_brand_series
    }

    override fun initView() {
        hvHeader.setLeftButtonClickListener {
            finish()
        }
        // Only the grid inside this layout is used, and it is added as a header item of the
        // projects list at the addHeaderView call.
        val headerView = layoutInflater.inflate(R.layout.header_brand_serier, null)
        val wrvSeries = headerView.findViewById<WrapRecyclerView>(R.id.wrvBrandSeriesHeader)
        val seriesLayoutManager = GridLayoutManager(this, 4 )
        seriesLayoutManager.orientation = RecyclerView.VERTICAL

        // Declared as var because the footer later gets a new params object assigned here.
        var layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.topMargin)
        layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.dimen_14)
        layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.dimen_14)
        wrvSeries.layoutParams = layoutParams
        wrvSeries.layoutManager = seriesLayoutManager
        seriesAdapter = SeriesAdapter(context =  this, data = seriesList)
        seriesAdapter?.setOnItemClickListener(object: BaseRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int, id: Long) {
                selectSeries(position)
            }
        })
        wrvSeries.adapter = seriesAdapter
        // The divider colour is transparent, so the decoration only adds 14-dimen gaps between the
        // grid cells.
        wrvSeries.addItemDecoration(GridDividerItemDecoration(resources.getDimension(R.dimen.dimen_14).toInt(), resources.getColor(android.R.color.transparent)))

        val projectslayoutManager = LinearLayoutManager(this)
        projectslayoutManager.orientation = RecyclerView.VERTICAL
        wrvBrandProjects.layoutManager = projectslayoutManager
        projectsAdapter = BrandProjectsAdapter(context = this, data = displayedProjects)
        projectsAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int, id: Long) {
                // Only real projects (pkaid > 0) add a projectid; the synthetic "all projects"
                // entry has pkaid 0 and opens the brand-level page. For example, brandId 7 and
                // pkaid 12 give appraiserPage?pkaid=7&projectid=12.
                var url = if(displayedProjects!![position].pkaid!! > 0) CosmeticConfig.appraiserPage + "?pkaid=" + brandId + "&projectid=" + displayedProjects!![position].pkaid else CosmeticConfig.appraiserPage + "?pkaid=" + brandId
                Navigator.openGeneralWeb(this@BrandSeriesActivity, url)
            }

        })


        wrvBrandProjects.addHeaderView(wrvSeries)
        val footView = layoutInflater.inflate(R.layout.footer_brand_serier, null) as ContactUsView
        footView.centerContent()
        // A fresh object is needed because the series grid still holds the earlier one, and
        // changing that one would move the grid's margins.
        layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.contactUsTopMargin)
        layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.contactUsBottomMargin)
        footView.gravity = Gravity.CENTER
        footView.layoutParams = layoutParams
        wrvBrandProjects.addFooterView(footView)
        // The header and footer are attached before the adapter is set.
        wrvBrandProjects.adapter = projectsAdapter

    }

    override fun initData() {
        brandId = this.intent.getIntExtra("brandId", 0)
        brandLogo = this.intent.getStringExtra("brandLogo")
        // If getRequest returns null, no request is sent and the lists stay empty; otherwise the
        // response arrives in onActionResult under productsAction.
        getRequest(ProductRequest::class.java)?.getBrandSeriesList(productsAction, brandId!!)
    }

    /**
     * The position indexes seriesList directly. Only the tapped entry is left selected, so tapping
     * position 2 clears the flag on 0 and 1.
     */
    private fun selectSeries(position:Int){
        for(index in seriesList.indices){
            seriesList!![index].isSelected = position == index
        }
        seriesAdapter?.notifyDataSetChanged()
        filterProjects(seriesList[position])
    }

    /**
     * With a selected series of pkaid 3, only projects with series_id 3 stay. The synthetic "all
     * projects" entry has series_id 0, so it drops out for any series whose pkaid is not 0.
     */
    private fun filterProjects(selectedSeries: SeriesInfoBean){
        displayedProjects?.clear()
        // A negative pkaid marks the "all series" entry, which shows every project
        if(selectedSeries.pkaid!! >= 0){
            var tempdata:MutableList<BrandProjectsInfoBean> = mutableListOf<BrandProjectsInfoBean>()
            for(index in allProjects){
                if(index.series_id == selectedSeries.pkaid){
                    tempdata.add(index)
                }
            }
            displayedProjects?.addAll(tempdata)

        }else{
            displayedProjects?.addAll(allProjects)
        }

        projectsAdapter?.notifyDataSetChanged()

    }

    override fun onActionResult(action:String?, result:Any?){

        // Each response rebuilds both lists from scratch, so the selection goes back to "all
        // series" and the full project list.
        if(productsAction == action){
            val data = result as BrandSeriesListResult
            seriesList.clear()
            // pkaid -1 sends filterProjects to its show-all branch, and isSelected true highlights
            // this entry after every reload.
            val allSeriesInfo = SeriesInfoBean()
            allSeriesInfo.name = getString(R.string.allSeries)
            allSeriesInfo.pkaid = -1
            allSeriesInfo.isSelected = true
            seriesList!!.add(allSeriesInfo)
            seriesList!!.addAll(data!!.series!!)
            seriesAdapter?.notifyDataSetChanged()
            allProjects.clear()
            // pkaid 0 makes a tap open the brand-level page, and the brand logo from the intent
            // serves as its image.
            val allProjectInfo = BrandProjectsInfoBean()
            allProjectInfo.name = getString(R.string.allProjects)
            allProjectInfo.brand_id = brandId
            allProjectInfo.example_img_url = brandLogo
            allProjectInfo.series_id = 0
            allProjectInfo.pkaid = 0
            allProjects!!.add(allProjectInfo)
            allProjects!!.addAll(data!!.projects!!)
            displayedProjects?.clear()
            // Same list object handed to the adapter in initView, so it is refilled in place
            // rather than replaced.
            displayedProjects?.addAll(allProjects)
            projectsAdapter?.notifyDataSetChanged()
        }
    }


    fun onValueChanged(value:Int){

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here is what lets onPayViewClosedEvent receive events; the matching
        // unregister in onDestroy stops the bus from holding a destroyed activity.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Any PayViewClosedEvent closes this screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayViewClosedEvent(event: PayViewClosedEvent) {
        finish();

    }

}
