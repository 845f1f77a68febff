/*
 * Shows aging-test records in a ListView and keeps the newest in view. Each time the view is
 * created, resetTestResults swaps in an empty list and a fresh SatcomTestRecordAdapter bound to
 * the attached activity. addRecord then appends through that adapter and scrolls toward its end.
 */
package com.oplus.engineernetwork.satellite.common.testRecrod

import android.database.DataSetObserver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.oplus.engineernetwork.satellite.R
import com.oplus.engineernetwork.satellite.util.Logger
import com.oplus.engineernetwork.satellite.util.LoggerFactory
import android.app.Activity
import java.util.LinkedList

class SatcomAgingTestRecordFragment() : Fragment() {

    private val logger: Logger = LoggerFactory.createLogger(SatcomAgingTestRecordFragment::class.java)

    private var listView: ListView? = null
    private var adapter: SatcomTestRecordAdapter? = null
    private var records: List<SatcomAgingTRecord>? = null
    private var activity: Activity? = null

    /**
     * Before onViewCreated has run there is no adapter, so the record is dropped without error.
     */
    fun addRecord(record: SatcomAgingTRecord) {
        logger.debug("addRecord")
        if (adapter != null) {
            adapter?.addRecord(record)
        }
        if (adapter != null) {
            val count = adapter!!.count
            if (listView != null) {
                listView!!.setSelection(count)
            }
        }
    }

    fun resetTestResults() {
        logger.debug("resetTestResults")
        records = LinkedList()
        adapter = SatcomTestRecordAdapter(records as LinkedList<SatcomAgingTRecord>, activity)
        // Requires onCreateView to have set listView; calling this earlier throws
        // NullPointerException. Any records shown before are discarded.
        listView!!.adapter = adapter
        if (adapter != null) {
            adapter!!.registerDataSetObserver(object : DataSetObserver() {
                override fun onChanged() {
                    super.onChanged()
                    logger.debug("Test Adapter onChanged")
                    // Scrolls to the last row only when there are at least two, e.g. a count of 3
                    // selects position 2; with one row the list is already at it.
                    if (adapter!!.count > 1) {
                        listView!!.setSelection(adapter!!.count - 1)
                    }
                }
            })
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Stored for resetTestResults, which passes it to the adapter.
        this.activity = activity
        logger.debug("onAttach")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        logger.debug("onCreateView")
        val view: View =
            inflater.inflate(R.layout.layout_fragment_satcom_test_record_listview, container, false)
        listView = view.findViewById(R.id.satcom_test_record_listview)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.debug("onViewCreated")
        resetTestResults()
    }
}
