// Stand-in for Facebook Audience Network: RewardData.
package com.facebook.ads;

public class RewardData {
}
