/*
 * One page of a paged list: the records on this page, whether the server has another page, and a
 * count over all pages.
 */
package cn.galvivel.android.base;

import java.util.List;

/**
 * 分页列表：{"records":[...],"has_more":true,"total_records":n}
 */
public class BasePageResponse<T> {

    private List<T> records;
    /**
     * False by default, so a response without the field reads as the last page.
     */
    private boolean has_more;
    /**
     * Count over all pages (the follow list shows it).
     */
    private int total_records;

    public List<T> getRecords() {
        return records;
    }

    public void setRecords(List<T> records) {
        this.records = records;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }

    public int getTotal_records() {
        return total_records;
    }

    public void setTotal_records(int total_records) {
        this.total_records = total_records;
    }
}
