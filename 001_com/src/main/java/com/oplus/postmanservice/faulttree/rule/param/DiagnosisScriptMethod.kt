/*
 * Runs a configured script over the whole stamp event map and formats its result to the declared
 * return type.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.faulttree.bean.MethodDefinition
import com.oplus.postmanservice.faulttree.rule.DescriptionsUtils
import com.oplus.postmanservice.faulttree.rule.EasyRule

object DiagnosisScriptMethod: DiagnosisRuleMethod() {

    override fun run(
        methodDefinition: MethodDefinition,
        stampEventMap: Map<String, List<StampEvent>>?
    ): Any? {
        val codeList = methodDefinition.args
        // When there is no script or there are no events, execution is skipped and the return
        // type's default is returned.
        if (codeList.isNullOrEmpty() || stampEventMap == null || stampEventMap.isEmpty()) {
            return ValueType.getDefault(methodDefinition.returnType)
        }

        // The script sees the events under eventsMap and a DescriptionsUtils built from the same
        // map under utils. Only the first arg is executed.
        val map = mutableMapOf<String, Any?>()
        map["eventsMap"] = stampEventMap
        map["utils"] = DescriptionsUtils(stampEventMap)
        val result = EasyRule.execute(codeList[0], map)
        return ValueType.format(methodDefinition.returnType, result)
    }


    private const val TAG = "DiagnosisRuleMethod"


}
