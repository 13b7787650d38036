/*
 * Describes the long-connection push endpoint as a host, a port, a command string and an ssl flag.
 */
package cn.galvivel.android.entity.launch;

import org.litepal.crud.LitePalSupport;

/**
 * 长连接推送服务器（launch_v2 的 push），stored by LitePal like LaunchInfo.
 */
public class PushBean extends LitePalSupport {

    private String host;
    /**
     * port is an int that reads 0 until set; valid TCP ports run from 1 to 65535, and nothing in
     * this class enforces that range.
     */
    private int port;
    private String command;
    /**
     * Because the class extends LitePalSupport, each field maps to a database column, so renaming
     * a field changes the stored layout.
     */
    private boolean ssl;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public boolean isSsl() {
        return ssl;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }
}
