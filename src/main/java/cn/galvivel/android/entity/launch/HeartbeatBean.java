/*
 * Holds one normal_delay integer; extending LitePalSupport lets LitePal store it as a model row.
 */
package cn.galvivel.android.entity.launch;

import org.litepal.crud.LitePalSupport;

public class HeartbeatBean extends LitePalSupport {
    private int normal_delay;

    public int getNormal_delay() {
        return normal_delay;
    }

    public void setNormal_delay(int normal_delay) {
        this.normal_delay = normal_delay;
    }
}
