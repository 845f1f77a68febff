/*
 * Keeps allowed category names in shared preferences as one semicolon-joined string.
 * saveAllowedCategories reads the stored list through getAllowedCategories, appends only names not
 * already stored, and writes the joined string back, so categories build up and none are removed
 * here.
 */
package com.oplus.postmanservice.permission

import android.content.Context
import android.text.TextUtils
import com.oplus.postmanservice.utils.SharedPrefsUtils

object PermissionKeeper {
    private const val SHARE_PREFERENCE_ALLOWED_CATEGORIES = "allowed_categories"
    private const val SPLIT = ";"

    @JvmStatic
    fun saveAllowedCategories(context: Context, categories: List<String>) {
        val allowedCategoriesList: List<String> = getAllowedCategories(context)
        val stringBuilder = StringBuilder()
        for (category in allowedCategoriesList) {
            stringBuilder.append(category).append(SPLIT)
        }
        for (category in categories) {
            // Names already stored are skipped. For example, stored "a;" plus the input ["a","b"]
            // writes "a;b;".
            if (!allowedCategoriesList.contains(category)) {
                stringBuilder.append(category).append(SPLIT)
            }
        }
        SharedPrefsUtils.put(
            "is_early_prepared",
            SHARE_PREFERENCE_ALLOWED_CATEGORIES,
            stringBuilder.toString()
        )
    }

    @JvmStatic
    fun getAllowedCategories(context: Context): List<String> {
        val allowedCategoriesText = SharedPrefsUtils.getString(
            "is_early_prepared", context, SHARE_PREFERENCE_ALLOWED_CATEGORIES
        )
        val allowedCategories = ArrayList<String>()
        if (!TextUtils.isEmpty(allowedCategoriesText)) {
            val tempCategories =
                allowedCategoriesText.split(SPLIT).toTypedArray()
            for (category in tempCategories) {
                // Dropping empty pieces removes the one left after the final ";". For example,
                // "a;b;" reads back as [a, b], and a null or empty preference gives an empty list.
                if (category.isNotEmpty()) {
                    allowedCategories.add(category)
                }
            }
        }
        return allowedCategories
    }
}
