// Stand-in for the Meihu beauty UI's BeautyViewHolderFactory (com.meihu, local AAR, not served): plain
// stand-in with only the members this app calls.
package com.meihu.phonebeautyui.ui.views;

import android.content.Context;
import android.view.ViewGroup;

public class BeautyViewHolderFactory {

    public static BaseBeautyViewHolder getBeautyViewHolder(Context context, ViewGroup parent) {
        return new BaseBeautyViewHolder(context, parent);
    }
}
