/*
 * Holds a percentage weight for each of three ad networks and picks which network should serve a
 * request. Weights start at fixed defaults and can be overridden from a JSON object. sortWeights
 * rebuilds weightList in descending percentage order after a change. pickNetwork draws a random
 * roll against cumulative percentages. pickNetworkExcluding walks weightList to give a
 * deterministic fallback that skips networks already tried.
 */
package com.prisavik.mobileads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class AdMediationConfig {
    public static final String ADMOB = "Admob";
    public static final String FB = "Facebook";
    public static final String STARTAPP = "StartApp";
    public static final int ADMOB_PERCENTAGE = 40;
    public static final int FB_PERCENTAGE = 40;
    public static final int STARTAPP_PERCENTAGE = 20;

    // network ids: 1 = Admob, 2 = Facebook, 4 = StartApp, 0 = none
    private NetworkWeight admobWeight;
    private NetworkWeight facebookWeight;
    private NetworkWeight startAppWeight;
    /**
     * Holds the same three objects as the fields, ordered by sortWeights. Only
     * pickNetworkExcluding and getWeights read it, so it goes stale if a weight changes without
     * another sortWeights call.
     */
    private ArrayList<NetworkWeight> weightList;

    public AdMediationConfig() {
        admobWeight = new NetworkWeight(ADMOB_PERCENTAGE, RequestAdsType.ADMOB);
        facebookWeight = new NetworkWeight(FB_PERCENTAGE, RequestAdsType.FB);
        startAppWeight = new NetworkWeight(STARTAPP_PERCENTAGE, RequestAdsType.STARTAPP);
        weightList = new ArrayList<>();
        sortWeights();
    }

    public AdMediationConfig(JSONObject json) {
        admobWeight = new NetworkWeight(ADMOB_PERCENTAGE, RequestAdsType.ADMOB);
        facebookWeight = new NetworkWeight(FB_PERCENTAGE, RequestAdsType.FB);
        startAppWeight = new NetworkWeight(STARTAPP_PERCENTAGE, RequestAdsType.STARTAPP);
        weightList = new ArrayList<>();
        // A non-integer value makes getInt throw before any setPercentage or sortWeights call, so
        // all three weights keep their defaults and weightList stays empty; the exception is only
        // logged.
        try {
            // read each network's percentage, keeping the default for missing keys
            int admobPercentage = ADMOB_PERCENTAGE;
            int facebookPercentage = FB_PERCENTAGE;
            int startAppPercentage = STARTAPP_PERCENTAGE;


            // isNull is true both for a missing key and for an explicit JSON null, so either keeps
            // the default; e.g. {"Facebook":60} yields Admob 40, Facebook 60, StartApp 20.
            if(!json.isNull(ADMOB))
                admobPercentage = json.getInt(ADMOB);
            if(!json.isNull(FB))
                facebookPercentage = json.getInt(FB);
            if(!json.isNull(STARTAPP))
                startAppPercentage = json.getInt(STARTAPP);

            admobWeight.setPercentage(admobPercentage);
            facebookWeight.setPercentage(facebookPercentage);
            startAppWeight.setPercentage(startAppPercentage);
            sortWeights();

            // The effective percentages are also pushed to the VKAds singleton as rates.
            VKAds.getInstance().setAdmobRate(admobPercentage);
            VKAds.getInstance().setFacebookRate(facebookPercentage);
            VKAds.getInstance().setStartAppRate(startAppPercentage);
            Logger.log(this.toString());
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }
    }


    /**
     * Rebuilds the list from the current fields, so it must run again after a setter or
     * setPercentage changes a weight. Collections.sort is stable, so equal percentages keep the
     * Admob, Facebook, StartApp order; the defaults 40/40/20 stay in that order.
     */
    public void sortWeights() {
        weightList.clear();
        weightList.add(admobWeight);
        weightList.add(facebookWeight);
        weightList.add(startAppWeight);

        // highest percentage first
        Collections.sort(weightList, new Comparator<NetworkWeight>() {
            @Override
            public int compare(NetworkWeight o1, NetworkWeight o2) {
                return o2.getPercentage() - o1.getPercentage();
            }
        });

    }

    /**
     * Math.random() lies in [0,1), so the scaled value lies in [1,101) and the cast yields an
     * integer from 1 to 100 inclusive.
     */
    public static int rollRandom() {
        int rand = (int) (Math.random() * 100 + 1);
        Logger.log("Random: " + rand);
        return rand;
    }

    /**
     * Maps the roll onto consecutive ranges built from the fields (not weightList), in fixed
     * Admob, Facebook, StartApp order. With 40/40/20, rolls 1-40 give Admob, 41-80 Facebook and
     * 81-100 StartApp. If the percentages sum to less than 100, higher rolls match no range and
     * NONE is returned; e.g. 30/30/20 returns NONE for rolls 81-100.
     */
    public int pickNetwork() {
        int nwId = RequestAdsType.NONE;
        int rand = rollRandom();
        int admobMax = admobWeight.getPercentage();

        if (rand > 0 && rand <= admobMax) {
            Logger.log("Admob");
            nwId = RequestAdsType.ADMOB;
        } else {
            int facebookMax = admobMax + facebookWeight.getPercentage();
            if (rand > admobMax && rand <= facebookMax) {
                Logger.log("FB");
                nwId = RequestAdsType.FB;
            } else {
                int startAppMax = facebookMax + startAppWeight.getPercentage();
                if (rand > facebookMax && rand <= startAppMax) {
                    Logger.log("StartApp");
                    nwId = RequestAdsType.STARTAPP;
                }
            }
        }

        return nwId;
    }

    /**
     * Returns the first network in weightList order whose id is not in excludedIds, i.e. the
     * highest-percentage untried one, with no randomness. With the defaults and Admob excluded,
     * Facebook is returned; if every network is excluded, or weightList is empty, NONE results.
     */
    public int pickNetworkExcluding(ArrayList<Integer> excludedIds){
        boolean contained = false;
        for(NetworkWeight w : weightList){
            contained = false;
            for(int nwId : excludedIds){
                if(w.getNetworkId() == nwId){
                    contained = true;
                    break;
                }
            }

            if(!contained){
                Logger.log("Change to " + w.toString());
                return w.getNetworkId();
            }
        }

        // every network was already tried
        return RequestAdsType.NONE;
    }



    /**
     * Returns the live list, so callers see later re-sorts and can alter it.
     */
    public List<NetworkWeight> getWeights() {
        return weightList;
    }

    /**
     * The setters replace the field only: pickNetwork sees the new object at once, but weightList
     * keeps the old object until sortWeights runs.
     */
    public void setAdmobWeight(NetworkWeight admobWeight) {
        this.admobWeight = admobWeight;
    }

    public void setFacebookWeight(NetworkWeight facebookWeight) {
        this.facebookWeight = facebookWeight;
    }

    public void setStartAppWeight(NetworkWeight startAppWeight) {
        this.startAppWeight = startAppWeight;
    }

    /**
     * Lists each weight as id:percentage, space-separated, in fixed Admob, Facebook, StartApp
     * order.
     */
    public String toString(){
        return admobWeight.toString() + " " + facebookWeight.toString() + " " + startAppWeight.toString();
    }

}
