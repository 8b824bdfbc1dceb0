/*
 * Holds connection settings as six text fields. Each starts as an empty string and is exchanged
 * only through getters and setters, and unlike the other entities here this class is not
 * Serializable.
 */
package com.zallania.jalsatec.entity;

public class OMASInfoEntity {
    private String ip="";
    /**
     * The port and both watchdog values are kept as text, so any numeric use needs parsing, and
     * the empty default is not a valid number.
     */
    private String port="";
    private String serv_domain="";
    private String serv_resource="";
    private String watchdog_timeout="";
    private String watchdog_delay="";

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getServ_domain() {
        return serv_domain;
    }

    public void setServ_domain(String serv_domain) {
        this.serv_domain = serv_domain;
    }

    public String getServ_resource() {
        return serv_resource;
    }

    public void setServ_resource(String serv_resource) {
        this.serv_resource = serv_resource;
    }

    public String getWatchdog_timeout() {
        return watchdog_timeout;
    }

    public void setWatchdog_timeout(String watchdog_timeout) {
        this.watchdog_timeout = watchdog_timeout;
    }

    public String getWatchdog_delay() {
        return watchdog_delay;
    }

    public void setWatchdog_delay(String watchdog_delay) {
        this.watchdog_delay = watchdog_delay;
    }
}
