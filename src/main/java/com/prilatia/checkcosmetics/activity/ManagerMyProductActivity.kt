/*
 * Lists the user's products and lets them add, edit or delete one. initData asks ProductRequest
 * for the list, and onActionResult refills the shared products list from the result. The add and
 * edit screens are both started for a result with one request code, and a RESULT_OK return
 * refetches the whole list. A delete sends the product's pkaid under an action tagged with that
 * id, and the matching response removes the row locally without a refetch.
 */
package com.prilatia.checkcosmetics.activity

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.api.check.ProductRequest
import app.util.ClickDebouncer

import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.adapter.ProductInfoItemAdapter
import com.prilatia.checkcosmetics.base.BaseActivity
import com.prilatia.checkcosmetics.bean.ProductInfoBean
import com.prilatia.checkcosmetics.result.ProductsListResult
import com.prilatia.checkcosmetics.view.RecycleViewDecoration

import kotlinx.android.synthetic.main.activity_manager_my_product.*

class ManagerMyProductActivity : BaseActivity() {

    // Tags each request so onActionResult can tell which call a result belongs to. Both strings must
    // stay distinct.
    private var productsAction = "actionGetProducts"
    private var deleteAction = "actionGetDelete"
    // Shared by the add and the edit launches, so onActivityResult refetches after either one
    // returns RESULT_OK.
    private val requestCode = 11
    private var adapter: ProductInfoItemAdapter? = null
    private var products = mutableListOf<ProductInfoBean>()
    // Stays -1 until a delete is tapped. Each delete request's action carries its product's id, so
    // its response removes that product wherever the row now stands.
    private var selectedPosition = -1

    override fun getLayoutId() = R.layout.activity_manager_my_product

    override fun initData() {
        // The list arrives later in onActionResult under productsAction. This is also called again
        // from onActivityResult to reload.
        getRequest(ProductRequest::class.java)?.getProductsList(productsAction)
    }

    override fun initView() {
        hvHeader.setLeftButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        hvHeader.setRightTextViewClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Ignores a second rapid tap so the add screen is not opened twice.
                if (ClickDebouncer.isDoubleClick(v!!)) return
                // Started without extras, unlike launchEditProduct.
                val intent = Intent(this@ManagerMyProductActivity,AddOrEditProductActivity::class.java)
                startActivityForResult(intent,requestCode)
            }

        })

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        srvProduct.layoutManager = layoutManager
        srvProduct.addItemDecoration(RecycleViewDecoration(this, RecycleViewDecoration.VERTICAL))

        // The adapter holds this same list instance, and onActionResult changes it in place with
        // clear, addAll and removeAll so the adapter sees every change.
        adapter = ProductInfoItemAdapter(this,products)
        adapter?.setOnItemActionListener(object : ProductInfoItemAdapter.OnItemActionListener {
            override fun onItemClick(position: Int) {
                val brand = products[position].brand
                // Throws if the brand, its name_en, product_name or expired_at is null, since each
                // is forced with !!. The brand id and the product pkaid may be null.
                launchEditProduct(brand?.name_en!!,products[position].product_name!!,products[position].expired_at!!,products[position].brand?.pkaid,products[position].pkaid)
            }

            override fun onDeleteClick(position: Int) {
                selectedPosition = position
                requestDeleteProduct(position)
            }

        })
        srvProduct.adapter = adapter
    }

    private fun requestDeleteProduct(position: Int) {
        // The action is deleteAction followed by the id. For example, pkaid 42 gives
        // actionGetDelete42, which onActionResult catches by prefix and then matches exactly.
        getRequest(ProductRequest::class.java)?.sendPkaId(deleteAction + products[selectedPosition].pkaid, products[selectedPosition].pkaid)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed: results for other codes and cancelled screens leave the list as
        // it is.
        if (resultCode == RESULT_OK && requestCode == this.requestCode){
            initData()
        }
    }

    // Passes one product's values to the add/edit screen. Because the shared requestCode is used,
    // a RESULT_OK return reloads the list in onActivityResult.
    private fun launchEditProduct(brandName: String,productName: String,expiredAt: String,brandId: Int?,pkaid: Int?) {
        val intent = Intent(this,AddOrEditProductActivity::class.java)
        intent.putExtra("brand_name",brandName)
        intent.putExtra("product_name",productName)
        intent.putExtra("expired_at",expiredAt)
        intent.putExtra("brand_id",brandId)
        intent.putExtra("pkaid",pkaid)
        startActivityForResult(intent,requestCode)
    }

    override fun onActionResult(action: String?, result: Any?) {
        super.onActionResult(action, result)
        when {
            action == productsAction -> {
                // The cast throws if another type arrives under this action, and a null
                // product_list makes the !! below throw.
                val productResult = result as ProductsListResult
                products.clear()
                products.addAll(productResult.product_list!!)
                adapter?.notifyDataSetChanged()
            }
            // startsWith accepts every id-suffixed delete action, whatever the id.
            action?.startsWith(deleteAction) == true -> {
                // Drops the row locally instead of refetching: the product whose id the action
                // carries.
                products.removeAll { deleteAction + it.pkaid == action }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    fun onValueChanged(value: Int) {}

}
