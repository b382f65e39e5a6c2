// Stand-in for the Vungle mediation adapter of Google Mobile Ads: named by its class only.
package com.vungle.mediation;

public class VungleAdapter {
}
