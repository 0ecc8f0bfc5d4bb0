/*
 * Handles the empty-view button when a cart load returns no items: a click finishes the cart
 * activity, which closes the screen.
 */
package com.ralnolio.familyhealth.ui.shop;

import android.view.View;

import cn.leo.click.SingleClick;

class EmptyCartRetryListener implements View.OnClickListener {
    final CartLoadCallback owner;
        EmptyCartRetryListener(CartLoadCallback owner) {
            this.owner = owner;
        }
        @SingleClick
        @Override
        public void onClick(View v) {
            owner.activity.finish();
        }
}
