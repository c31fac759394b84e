// Stand-in for the Play Billing library's Purchase: reads its fields from the purchase JSON.
package com.android.billingclient.api;

import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
  private final String originalJson;
  private final String signature;
  private final JSONObject json;

  public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
    this.originalJson = jsonPurchaseInfo;
    this.signature = signature;
    this.json = new JSONObject(jsonPurchaseInfo);
  }

  public @interface PurchaseState {
    int UNSPECIFIED_STATE = 0;
    int PURCHASED = 1;
    int PENDING = 2;
  }

  public String getOrderId() { return json.optString("orderId"); }
  public String getPackageName() { return json.optString("packageName"); }
  public String getSku() { return json.optString("productId"); }
  public long getPurchaseTime() { return json.optLong("purchaseTime"); }
  public String getPurchaseToken() { return json.optString("purchaseToken"); }
  public String getDeveloperPayload() { return json.optString("developerPayload"); }
  public boolean isAcknowledged() { return json.optBoolean("acknowledged"); }
  public boolean isAutoRenewing() { return json.optBoolean("autoRenewing"); }
  public String getOriginalJson() { return originalJson; }
  public String getSignature() { return signature; }

  /** The JSON's purchaseState 0 is purchased and 4 pending, as the billing service writes them. */
  public int getPurchaseState() {
    // A missing purchaseState is read as 1 here, which gives UNSPECIFIED_STATE; Play Billing
    // reports every value other than 4 as PURCHASED.
    switch (json.optInt("purchaseState", 1)) {
      case 0: return PurchaseState.PURCHASED;
      case 4: return PurchaseState.PENDING;
      default: return PurchaseState.UNSPECIFIED_STATE;
    }
  }

  public AccountIdentifiers getAccountIdentifiers() {
    String account = json.optString("obfuscatedAccountId", null);
    String profile = json.optString("obfuscatedProfileId", null);
    return account == null && profile == null ? null : new AccountIdentifiers(account, profile);
  }

  @Override public String toString() { return "Purchase. Json: " + originalJson; }

  public static class PurchasesResult {
    private final BillingResult billingResult;
    private final List<Purchase> purchasesList;

    public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
      this.billingResult = billingResult;
      this.purchasesList = purchasesList;
    }

    public int getResponseCode() { return billingResult.getResponseCode(); }

    public List<Purchase> getPurchasesList() { return purchasesList; }
  }
}
