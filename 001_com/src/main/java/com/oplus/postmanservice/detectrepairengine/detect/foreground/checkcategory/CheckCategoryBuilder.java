/*
 * Collects check items from class names and settings, then makes CheckCategory objects that hold
 * them. addItem loads each item implementation by reflection through its public no-argument
 * constructor, wraps it in a CheckItem and keeps it in items. build makes a plain category, while
 * createCategory also loads and attaches a category implementation. Both copy the collected items
 * into the new category, so calling them more than once attaches the same CheckItem objects again.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkcategory.CheckCategoryImpl;
import com.oplus.postmanservice.detect.realtime.checkitem.CheckItemImpl;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem.CheckItem;

import java.util.ArrayList;

public class CheckCategoryBuilder {
    public final Context context;
    public final ArrayList<CheckItem> items = new ArrayList<>();
    public final String categoryName;

    public CheckCategoryBuilder(Context context, String categoryName) {
        this.context = context;
        this.categoryName = categoryName;
    }

    public void addItem(String itemClass, String itemName, String diagnosisData, String options, String mode) {
        // An empty class name skips the item. A name starting with a dot is put under the package
        // root, so ".a.B" becomes the root followed by ".a.B".
        if (TextUtils.isEmpty(itemClass)) {
            Log.e("CheckCategoryBuilder", "item className is null!! " + itemName);
            return;
        }
        if (itemClass.startsWith(".")) {
            itemClass = "com.oplus.postmanservice" + itemClass;
        }
        CheckItemImpl checkItemImpl = null;
        // Any reflection failure is logged and leaves the item out.
        try {
            checkItemImpl = (CheckItemImpl) (Class.forName(itemClass)).getConstructor().newInstance();
        } catch (Exception e) {
            Log.e("CheckCategoryBuilder", "item: " + itemClass + " Exception", e);
        }
        if (checkItemImpl != null) {
            final CheckItem item;
            item = new CheckItem(context, itemName, checkItemImpl);
            if (!TextUtils.isEmpty(options)) {
                item.parseOptions(options);
            }
            checkItemImpl.attachProxy(item);
            items.add(item);
            // Mode is applied only when it is all digits: "2" sets mode 2, while "x2" is ignored.
            if (!TextUtils.isEmpty(mode) && TextUtils.isDigitsOnly(mode)) {
                item.setMode(Integer.parseInt(mode));
            }
            if (!TextUtils.isEmpty(diagnosisData)) {
                item.addParams(diagnosisData);
            }
        } else {
            Log.e("CheckCategoryBuilder", "item is null, not add");
        }
    }

    public CheckCategory build() {
        final CheckCategory checkCategory = new CheckCategory(context, categoryName);
        checkCategory.addCheckItems(items);
        return checkCategory;
    }

    public CheckCategory createCategory(String categoryClassName) {
        // The category is created before the name check, but an empty name still returns null.
        CheckCategory category = new CheckCategory(context, categoryName);

        if (TextUtils.isEmpty(categoryClassName)) {
            Log.e("CheckCategoryBuilder", "category className is null!!");
            return null;
        }

        // Names that lack the package root are put under it: ".a.B" is appended to the root
        // directly, while "a.B" gets a dot in between.
        if (!categoryClassName.contains("com.oplus.postmanservice")) {
            if (categoryClassName.startsWith(".")) {
                categoryClassName = "com.oplus.postmanservice" + categoryClassName;
            } else {
                categoryClassName = "com.oplus.postmanservice." + categoryClassName;
            }
        }
        // If the implementation cannot be loaded, the failure is logged and the category is still
        // returned with its items but no implementation; setting one runs its check at once.
        try {
            CheckCategoryImpl impl = (CheckCategoryImpl) (Class.forName(categoryClassName)).getConstructor().newInstance();
            impl.setProxy(category);
            category.setCategoryImpl(impl);
        } catch (Exception e) {
            Log.e("CheckCategoryBuilder", "category: " + categoryClassName + " Exception," + e.getMessage());
        }
        category.addCheckItems(items);
        return category;
    }
}
