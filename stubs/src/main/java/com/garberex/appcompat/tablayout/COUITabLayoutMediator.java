/*
 * Stand-in for the vendor UI library's COUITabLayoutMediator: keeps a COUITabLayout in step with a
 * COUIViewPager2 through material's TabLayoutMediator.
 */
package com.garberex.appcompat.tablayout;

import com.garberex.appcompat.viewpager.COUIViewPager2;
import com.google.android.material.tabs.TabLayoutMediator;

public class COUITabLayoutMediator {

    public interface TabConfigurationStrategy {
        void onConfigureTab(COUITab tab, int position);
    }

    private final TabLayoutMediator mediator;

    public COUITabLayoutMediator(COUITabLayout tabLayout, COUIViewPager2 viewPager,
            TabConfigurationStrategy strategy) {
        mediator = new TabLayoutMediator(tabLayout, viewPager.getViewPager2(),
                (tab, position) -> strategy.onConfigureTab((COUITab) tab, position));
    }

    /** Attaches the tabs to the pager. */
    public void a() {
        mediator.attach();
    }
}
