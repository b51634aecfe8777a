/*
 * Two fields hold the current choice: brandId, from the intent or the brand picker, and pkaid,
 * which selects edit mode. Any change to the brand or to either text field reruns
 * updateSaveEnabled. A tap on save sends one request, and its completion arrives in onActionResult
 * under saveAction.
 */
package com.prilatia.checkcosmetics.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import app.api.check.ProductRequest

import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.base.BaseActivity
import com.prilatia.checkcosmetics.view.HeaderView

/**
 * Adds one of the user's products, or edits it when the "pkaid" extra names one. The extras
 * brand_name, brand_id, product_name and expired_at fill the form; the brand can be picked again.
 * Saving is possible only while brand, name and expiry are all filled, and ends with RESULT_OK.
 */
class AddOrEditProductActivity : BaseActivity(), TextWatcher {

    /**
     * Ties the save request to its answer in onActionResult; other actions finishing on this
     * screen are ignored.
     */
    private val saveAction = "actionSaveProduct"
    private val brandRequestCode = 13
    /**
     * 0 means no brand is chosen, which keeps save disabled.
     */
    private var brandId = 0
    private var pkaid: Int? = null
    private lateinit var brandView: TextView
    private lateinit var nameEdit: EditText
    private lateinit var expiredEdit: EditText
    private lateinit var saveView: TextView

    override fun getLayoutId() = R.layout.activity_add_or_edit_product

    override fun initView() {
        brandView = findViewById(R.id.tvChooseBrand)
        nameEdit = findViewById(R.id.etProductName)
        expiredEdit = findViewById(R.id.etExpiredAt)
        saveView = findViewById(R.id.tvSaveProduct)
        // A missing or non-positive pkaid becomes null, which means add. For example, 7 is kept
        // and sent with the save, while 0 becomes null.
        pkaid = intent.getIntExtra("pkaid", 0).takeIf { it > 0 }
        brandId = intent.getIntExtra("brand_id", 0)
        val header = findViewById<HeaderView>(R.id.hvHeader)
        header.setHeaderTitle(getString(if (pkaid == null) R.string.addProduct else R.string.editProduct))
        header.setLeftButtonClickListener { finish() }
        // Absent extras give null, so the fields stay empty, and a new product keeps save disabled
        // until all three are filled.
        brandView.text = intent.getStringExtra("brand_name")
        nameEdit.setText(intent.getStringExtra("product_name"))
        expiredEdit.setText(intent.getStringExtra("expired_at"))
        // Runs after the fields are filled, so an edit opened with complete data starts with save
        // enabled.
        updateSaveEnabled()
    }

    override fun initListeners() {
        brandView.setOnClickListener {
            startActivityForResult(Intent(this, ChooseBrandActivity::class.java), brandRequestCode)
        }
        nameEdit.addTextChangedListener(this)
        expiredEdit.addTextChangedListener(this)
        saveView.setOnClickListener {
            // Trimmed text is sent. The enabled check uses isNotBlank, so space-only text never
            // reaches this tap. If getRequest gives null, nothing is sent.
            getRequest(ProductRequest::class.java)?.addProduct(saveAction, nameEdit.text.toString().trim(),
                expiredEdit.text.toString().trim(), brandId, pkaid)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker keeps the earlier brand, and a result without brand_id sets brandId
        // to 0 and disables save.
        if (requestCode == brandRequestCode && resultCode == RESULT_OK && data != null) {
            brandId = data.getIntExtra("brand_id", 0)
            brandView.text = data.getStringExtra("name_en")
            updateSaveEnabled()
        }
    }

    override fun onActionResult(action: String?, result: Any?) {
        if (action == saveAction) {
            // RESULT_OK is set with no data, and only this action closes the screen.
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun updateSaveEnabled() {
        saveView.isEnabled = brandId > 0 && nameEdit.text.isNotBlank() && expiredEdit.text.isNotBlank()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Both text fields share this watcher, so every edit of either one rechecks all three
     * conditions.
     */
    override fun afterTextChanged(s: Editable?) = updateSaveEnabled()
}
