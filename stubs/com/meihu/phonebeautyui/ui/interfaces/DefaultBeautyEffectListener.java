// Stand-in for the Meihu beauty UI's DefaultBeautyEffectListener (com.meihu, local AAR, not served):
// plain stand-in with the callbacks this app implements.
package com.meihu.phonebeautyui.ui.interfaces;

import com.meihu.phonebeautyui.ui.enums.FilterEnum;

public interface DefaultBeautyEffectListener {
    void onFilterChanged(FilterEnum filterEnum);

    void onMeiBaiChanged(int progress);

    void onMoPiChanged(int progress);

    void onFengNenChanged(int progress);

    void onBeautyOrigin();
}
