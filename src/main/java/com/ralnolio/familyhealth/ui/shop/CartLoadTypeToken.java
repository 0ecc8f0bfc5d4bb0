/*
 * Subclasses Gson's TypeToken so the full generic type BaseListBean<CommodityBean> survives
 * erasure and reaches the response parser.
 */
package com.ralnolio.familyhealth.ui.shop;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.mode.BaseListBean;
import com.ralnolio.familyhealth.mode.CommodityBean;

class CartLoadTypeToken extends TypeToken<BaseListBean<CommodityBean>> {
    final CartLoadCallback owner;
    CartLoadTypeToken(CartLoadCallback owner) {
        this.owner = owner;
    }
}
