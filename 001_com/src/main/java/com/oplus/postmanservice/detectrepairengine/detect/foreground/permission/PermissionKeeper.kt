/*
 * Keeps a list of allowed category names in shared preferences, under the "is_early_prepared"
 * store and "allowed_categories" key, as one string in which each entry ends with ";". Saving
 * first loads the stored list and then appends only the names not already in it, so these methods
 * add categories but never remove any.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.permission

import android.content.Context
import android.text.TextUtils
import com.oplus.postmanservice.common.utils.SharedPrefsUtils

object PermissionKeeper {
    // Categories are stored as a single ";"-separated string
    @JvmStatic
    fun loadAllowedCategories(context: Context): List<String> {
        val categoryConfig = SharedPrefsUtils.getString(
            context,
            "is_early_prepared",
            "allowed_categories",
            ""
        )
        val allowedCategoryList: MutableList<String> = ArrayList()
        if (!TextUtils.isEmpty(categoryConfig)) {
            // A trailing ";" leaves an empty last piece, which the check below drops: "a;b;"
            // splits to a, b and "", and loads as [a, b].
            val strs = categoryConfig!!.split(";")
            for (str in strs) {
                if (str.isNotEmpty()) {
                    allowedCategoryList.add(str)
                }
            }
        }
        return allowedCategoryList
    }

    @JvmStatic
    fun saveAllowedCategories(context: Context, categoryList: List<String>) {
        val originalCategoryList = loadAllowedCategories(context)
        val sb = StringBuilder()
        for (category in originalCategoryList) {
            sb.append(category)
            sb.append(";")
        }
        for (category in categoryList) {
            if (!originalCategoryList.contains(category)) {
                sb.append(category)
                sb.append(";")
            }
        }
        SharedPrefsUtils.put(
            context,
            "is_early_prepared",
            "allowed_categories",
            sb.toString()
        )
    }
}
