/*
 * Works out where an item sits in a run of cards so it can be drawn with matching corners.
 * getPositionType classifies by index and count alone. getPreferencePosition looks at a
 * preference's visible neighbours and uses isCardItem to decide whether each one continues the
 * card run. applyPositionInGroup then hands the resulting code to a ListSelectedItemLayout.
 */
package com.garberex.appcompat.cardlist;

import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.garberex.appcompat.preference.COUICardSupportInterface;
import com.garberex.appcompat.preference.ListSelectedItemLayout;

import java.util.ArrayList;
import java.util.List;

public class COUICardListHelper {
   // Position types: 1 = first, 2 = middle, 3 = last, 4 = single item
   public static int getPositionType(int count, int position) {
      int type;
      // A count of one wins over position, so a lone item is type 4 even at index 0.
      if (count == 1) {
         return 4;
      }
      if (position == 0) {
         return 1;
      }
      if (position != count - 1) {
         type = 2;
      } else {
         type = 3;
      }

      return type;
   }

   public static int getPreferencePosition(Preference preference) {
      PreferenceGroup parent = preference.getParent();
      int index = 0;
      if (parent == null) {
         return index;
      }
      // Only visible siblings count, so hidden preferences never break a run of cards.
      List<Preference> visible = new ArrayList<>();

      for (int i = 0; i < parent.getPreferenceCount(); i++) {
         Preference child = parent.getPreference(i);
         if (child.isVisible()) {
            visible.add(child);
         }
      }

      int size = visible.size();

      // If the preference is not among the visible siblings, index stays 0.
      for (int i = 0; i < size; i++) {
         if (preference == visible.get(i)) {
            index = i;
            break;
         }
      }

      Preference previous;
      if (index > 0) {
         previous = visible.get(index - 1);
      } else {
         previous = null;
      }

      Preference next;
      if (index < size - 1) {
         next = visible.get(index + 1);
      } else {
         next = null;
      }

      // The type starts as first and becomes middle when the previous neighbour is a card. With no
      // card after it, first becomes single and middle becomes last. Example: for visible cards
      // [A, B], B has a card before it and nothing after, so type 2 turns into 3.
      int type = 1;
      if (previous != null && isCardItem(parent, previous)) {
         type = 2;
      }

      if (next != null && isCardItem(parent, next)) {
         return type;
      }
      if (type == 1) {
         return 4;
      }

      return 3;
   }

   public static boolean isCardItem(PreferenceGroup group, Preference preference) {
      boolean result;
      // Under a PreferenceScreen only preferences that opt in through isSupportCardUse count as
      // cards. In any other group, everything except a PreferenceCategory does.
      if (group instanceof PreferenceScreen) {
         if (preference instanceof COUICardSupportInterface && ((COUICardSupportInterface)preference).isSupportCardUse()) {
            result = true;
         } else {
            result = false;
         }
      } else {
         result = !(preference instanceof PreferenceCategory);
      }

      return result;
   }

   public static void applyPositionInGroup(View view, int position) {
      if (view instanceof ListSelectedItemLayout) {
         ((ListSelectedItemLayout)view).setPositionInGroup(position);
      }

   }
}
