/*
 * Holds one resolved address with its CDN type, priority and weight, which default to "unknown", 0
 * and 0. clone gives a field-by-field copy and toString a one-line summary.
 */
package com.netease.gslb.core;

public class GslbResult implements Cloneable {
    public String cdnType = "unknown";
    public int priority = 0;
    public int weight = 0;
    public String url = null;

    public GslbResult(String url) {
        this.url = url;
    }

    @Override
    public GslbResult clone() throws CloneNotSupportedException {
        return (GslbResult) super.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GslbResult {");
        sb.append("url:");
        sb.append(this.url);
        sb.append(", ");
        sb.append("cndType:");
        sb.append(this.cdnType);
        sb.append(", ");
        sb.append("priority:");
        sb.append(this.priority);
        sb.append(", ");
        sb.append("weight:");
        sb.append(this.weight);
        sb.append("}");
        return sb.toString();
    }
}
