/* Stand-in for the Amazon Insights analytics client: a plain holder of what it was made with. */
package com.amazon.insights;

import android.content.Context;

public class AmazonInsights {

  private final InsightsCredentials credentials;
  private final Context context;
  private final InsightsOptions options;

  private AmazonInsights(InsightsCredentials credentials, Context context, InsightsOptions options) {
    this.credentials = credentials;
    this.context = context;
    this.options = options;
  }

  public static InsightsCredentials newCredentials(String publicKey, String privateKey) {
    return new InsightsCredentials(publicKey, privateKey);
  }

  public static InsightsOptions newOptions(boolean allowEventCollection, boolean allowWANDelivery) {
    return new InsightsOptions(allowEventCollection, allowWANDelivery);
  }

  /**
   * No session is started and nothing is recorded or sent, unlike the real client, which collects
   * and delivers events.
   */
  public static AmazonInsights newInstance(InsightsCredentials credentials, Context context,
      InsightsOptions options) {
    return new AmazonInsights(credentials, context, options);
  }
}
