/*
 * Holds gift list data as one GiftsBean whose two GiftInfo lists Gson fills from the JSON keys "1"
 * and "2".
 */
package cn.galvivel.android.entity.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 礼物列表数据
 */
public class GiftsDataInfo {

    private GiftsBean gifts;

    public GiftsBean getGifts() {
        return gifts;
    }

    public void setGifts(GiftsBean gifts) {
        this.gifts = gifts;
    }

    public static class GiftsBean {
        @SerializedName("1")
        private List<GiftInfo> giftTypeOne;
        @SerializedName("2")
        private List<GiftInfo> giftTypeTwo;

        public List<GiftInfo> getGiftTypeOne() {
            return giftTypeOne;
        }

        public void setGiftTypeOne(List<GiftInfo> giftTypeOne) {
            this.giftTypeOne = giftTypeOne;
        }

        public List<GiftInfo> getGiftTypeTwo() {
            return giftTypeTwo;
        }

        public void setGiftTypeTwo(List<GiftInfo> giftTypeTwo) {
            this.giftTypeTwo = giftTypeTwo;
        }
    }
}
