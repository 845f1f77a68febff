/*
 * Bundles a diagnosis's stamp events with its error nodes; getReasons finds the error numbers
 * whose filtered events match a given event.
 */
package com.oplus.postmanservice.faulttree.bean

import com.oplus.postmanservice.common.stampdata.StampEvent

data class FaultTreeInfo(
    val diagnosisId: String,
    val stampEventMap: Map<String,List<StampEvent>>?,
    val errorNodeInfoList: List<ErrorNodeInfo>

){

    /**
     * 根据[StampEvent]找到对应的errorNoList
     */
    fun getReasons(stampEvent: StampEvent): List<String?>{
        val list = arrayListOf<String?>()
        errorNodeInfoList.forEach {
            it.filterStampEventMap?.forEach{ entry->
                entry.value.forEach{ event ->
                    if(event.id==stampEvent.id){
                        list.add(it.errorNo)
                    }
                }
            }
        }
        return list
    }

}
