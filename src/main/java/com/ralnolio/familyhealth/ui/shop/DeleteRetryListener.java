/*
 * Handles the empty-view button after a deletion leaves no rows: a click finishes the cart
 * activity, which closes the screen.
 */
package com.ralnolio.familyhealth.ui.shop;

import android.view.View;

import cn.leo.click.SingleClick;

class DeleteRetryListener implements View.OnClickListener {
         final DeleteCallback owner;
        DeleteRetryListener(DeleteCallback owner) {
            this.owner = owner;
        }
        @SingleClick
        @Override
        public void onClick(View v) {
            owner.activity.finish();
        }
}
