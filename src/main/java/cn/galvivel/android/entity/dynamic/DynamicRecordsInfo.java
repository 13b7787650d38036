/*
 * Wraps a list of DynamicInfo records and implements Serializable, so serializing it also
 * serializes the list and each DynamicInfo in it.
 */
package cn.galvivel.android.entity.dynamic;

import java.io.Serializable;
import java.util.List;

public class DynamicRecordsInfo implements Serializable {

    private List<DynamicInfo> records;

    public List<DynamicInfo> getRecords() {
        return records;
    }

    public void setRecords(List<DynamicInfo> records) {
        this.records = records;
    }
}
