package com.oplus.postmanservice.faulttree.bean

/**
 * Three parts of a piece of data:
 * Type: Function return type after data is retrieved
 * Data source:
 *      Method: Function used to retrieve the data
 *      Parameter: If there are multiple parameters, separate them with ",". If a parameter contains ",", enclose it in "[]" so it is kept as a single parameter.
 */
data class ParamDefinition(
        /** Function return type after data is retrieved*/
        var variableType: String,
        /** The name of the retrieved data as a global variable*/
        var variableName: String,
        /** Function names used to retrieve data*/
        val valueMethod: String,
        /** Function parameters used to retrieve data*/
        val valueParameter: String?
) {
    companion object {
        /** Parameter separator*/
        private const val VALUE_PARAMETER_SEPARATOR = ","

        /** Parameter array start*/
        private const val VALUE_ARRAY_START = '['

        /** Parameter array end*/
        private const val VALUE_ARRAY_END = ']'
    }

    /**
     * Parsed arguments, filled by the first getMethodDefinition call and reused after that. Being
     * declared in the body, it is left out of equals, hashCode and copy.
     */
    private var args: List<String>? = null

    /**
     * Swaps each group from the first '[' to the first ']' for the key "#_index" and stores its
     * inner text under that key, repeating until no pair is left. Example: "a,[b,c],d" becomes
     * "a,#_0,d" with #_0 mapped to "b,c".
     */
    private fun arraySeparator(valueParameter: String, arrayMap: MutableMap<String, String>, index: Int): String {
        if (valueParameter.contains(VALUE_ARRAY_START) && valueParameter.contains(VALUE_ARRAY_END)) {
            var start = -1
            for (i in valueParameter.indices) {
                if (valueParameter[i] == VALUE_ARRAY_START) {
                    start = i
                    break
                }
            }
            var end = -1
            for (i in valueParameter.indices) {
                if (valueParameter[i] == VALUE_ARRAY_END) {
                    end = i
                    break
                }
            }
            val key = "#_$index"
            val value = valueParameter.substring(start, end + 1).run {
                substring(1, length - 1)
            }
            arrayMap[key] = value
            // replace swaps every copy of the same group, so repeated groups share one key.
            return arraySeparator(valueParameter.replace(valueParameter.substring(start, end + 1), key), arrayMap, index + 1)
        } else {
            return valueParameter
        }
    }

    fun getMethodDefinition(): MethodDefinition {
        if (args == null) {
            args = if (valueParameter == null) {
                null
            } else {
                // Without a comma, the whole string is one argument with its brackets kept: "[x]"
                // stays "[x]".
                if (valueParameter.contains(VALUE_PARAMETER_SEPARATOR)) {
                    if (valueParameter.contains(VALUE_ARRAY_START) && valueParameter.contains(VALUE_ARRAY_END)) {
                        val map = mutableMapOf<String, String>()
                        val tempValueParameter = arraySeparator(valueParameter, map, 0)
                        // Keys are swapped back after splitting, so "a,[b,c],d" yields ["a",
                        // "b,c", "d"].
                        tempValueParameter.split(VALUE_PARAMETER_SEPARATOR).map {
                            if (map.containsKey(it)) {
                                map[it]!!
                            } else {
                                it
                            }
                        }
                    } else {
                        valueParameter.split(VALUE_PARAMETER_SEPARATOR)
                    }
                } else {
                    listOf(valueParameter)
                }
            }
        }
        return MethodDefinition(variableType, args)
    }

    override fun toString(): String {
        return "ParamDefinition(variableType=$variableType, variableName=$variableName, valueMethod=$valueMethod, valueParameter=$valueParameter)"
    }
}
