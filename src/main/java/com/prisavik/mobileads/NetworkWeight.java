/*
 * Pairs an ad network id with its selection percentage. The id is fixed at construction, the
 * percentage can change in place, and toString renders them as id:percentage.
 */
package com.prisavik.mobileads;

public class NetworkWeight {
    private int percentage;
    private int networkId;

    public NetworkWeight(int percentage, int networkId){
        this.percentage = percentage;
        this.networkId = networkId;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getNetworkId() {
        return networkId;
    }

    @Override
    public String toString() {
        return networkId + ":" + percentage;
    }
}
