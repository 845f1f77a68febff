/*
 * Stand-in for the vendor UI library's COUIFullPageStatement, a full-page user statement: its
 * callers use only its button listener, which the statement dialog shares.
 */
package com.garberex.appcompat.statement;

public class COUIFullPageStatement {

    public interface OnButtonClickListener {
        void onBottomButtonClick();

        void onExitButtonClick();
    }
}
