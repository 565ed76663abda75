package com.tmall.campus.user.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.ali.user.mobile.model.RegionInfo

/**
 * Phone region picker opened from the phone login page: the chosen region goes back in the
 * "region" extra; the one passed in "current_Region" is shown checked.
 */
class CAliUserRegisterChoiceRegionActivity : AppCompatActivity() {

    private val regions = listOf(
        region("中国大陆", "CN", "+86", "^(86){0,1}1\\d{10}$"),
        region("中国香港", "HK", "+852", "^(852){0,1}[0-9]{8}$"),
        region("中国澳门", "MO", "+853", "^(853){0,1}6[0-9]{7}$"),
        region("中国台湾", "TW", "+886", "^(886){0,1}[0-9]{9,10}$")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listView = ListView(this)
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView.adapter = ArrayAdapter(
            this, android.R.layout.simple_list_item_single_choice, regions.map { "${it.name} ${it.code}" }
        )
        val current = intent.getParcelableExtra<RegionInfo>("current_Region")
        regions.indexOf(current).takeIf { it >= 0 }?.let { listView.setItemChecked(it, true) }
        listView.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("region", regions[position]))
            finish()
        }
        setContentView(listView)
    }

    private fun region(name: String, domain: String, code: String, pattern: String) = RegionInfo().apply {
        this.name = name
        this.domain = domain
        this.code = code
        this.checkPattern = pattern
    }
}
